/*
 * Declares two no-argument callbacks, for a time being set and for a new schedule.
 */
package br.com.velmerel.promisebox.ui.fragments.interfaces;

public interface OnTutorialScheduleListener {
    void onTimeSet();

    void newSchedule();
}
