package brivario.project.rentalhouse.app.widgets.pieChartView.utils;

/**
 * One slice of a pie: its label, its size (the score; slices share the circle in proportion to
 * their scores), its colour and the value text shown for it.
 */
public class SliceValue {
    private final String valueLabel;
    private double valueScore;
    private final int valueColor;
    private final String valueShow;

    public SliceValue(String valueLabel, double valueScore, int valueColor, String valueShow) {
        this.valueLabel = valueLabel;
        this.valueScore = valueScore;
        this.valueColor = valueColor;
        this.valueShow = valueShow;
    }

    public String getValueLabel() {
        return valueLabel;
    }

    public double getValueScore() {
        return valueScore;
    }

    public void setValueScore(double valueScore) {
        this.valueScore = valueScore;
    }

    public int getValueColor() {
        return valueColor;
    }

    public String getValueShow() {
        return valueShow;
    }
}
