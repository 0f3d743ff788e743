package brivario.project.rentalhouse.app.widgets.pieChartView.utils;

/**
 * Where a slice was drawn: its start angle and its sweep, in degrees clockwise from 3 o'clock.
 */
public class SliceAngle {
    private final double startAngle;
    private final double sweepAngle;

    public SliceAngle(double startAngle, double sweepAngle) {
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
    }

    public double getStartAngle() {
        return startAngle;
    }

    public double getSweepAngle() {
        return sweepAngle;
    }
}
