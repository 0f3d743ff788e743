/*
 * Three load states: in progress, finished successfully, or failed.
 */
package brivario.project.rentalhouse.app.widgets.payStatus;

public enum  StatusEnum {
    Loading,
    LoadSuccess,
    LoadFailure,
}
