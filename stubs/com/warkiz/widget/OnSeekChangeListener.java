package com.warkiz.widget;

/** Stand-in for com.warkiz.widget.OnSeekChangeListener (IndicatorSeekBar). */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
