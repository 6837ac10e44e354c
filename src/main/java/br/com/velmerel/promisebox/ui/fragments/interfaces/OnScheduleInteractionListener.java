/*
 * Declares edit, remove and restore callbacks, each receiving the Schedule the request concerns.
 */
package br.com.velmerel.promisebox.ui.fragments.interfaces;

import br.com.velmerel.promisebox.dao.model.Schedule;

public interface OnScheduleInteractionListener {
    void onScheduleInteractionEdit(Schedule schedule);

    void onScheduleInteractionRemove(Schedule schedule);

    void onScheduleInteractionRestore(Schedule schedule);
}
