// Stand-in for the TTLock Bluetooth lock SDK (com.ttlock.bl.sdk), which no registry serves:
// the answer of the lock to an unlock/lock command. Never produced here, as no lock answers.
package com.ttlock.bl.sdk.entity;

public class ControlLockResult {
}
