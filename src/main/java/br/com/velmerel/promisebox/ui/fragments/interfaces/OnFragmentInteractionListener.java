/*
 * Declares callbacks by which a caller hands screen loads, prayer and schedule changes, text
 * copies and event logging to one implementer; the interface itself sets no call order.
 */
package br.com.velmerel.promisebox.ui.fragments.interfaces;

import br.com.velmerel.promisebox.dao.model.Schedule;
import br.com.velmerel.promisebox.rest.model.Prayer;

public interface OnFragmentInteractionListener {

    void onLoadPrayerForm();

    void onLoadProfile();

    void onLoadMyPrayer();

    void onLoadPromise();

    void onLoadComfort(String groupTitle, String subGroupTitle, String comfortText);

    void onUpdatePrayer(Prayer prayer);

    void onDeletePrayer(Prayer prayer);

    void onUpdateScheduleAlarm(Schedule schedule);

    void onDeleteScheduleAlarm(Schedule schedule);

    void onCopyText(String label, String text);

    void onEventRegistry(String category, String action);

    /**
     * Same as the two-argument form, with a label added to the category and action.
     */
    void onEventRegistry(String category, String action, String label);
}
