/*
 * Declares an empty class with no fields or methods.
 */
package brivario.project.rentalhouse.app.adapter;

public class SmartMerchantVPAdapter{
}
