/*
 * Declares three callbacks, each receiving the Prayer to remove, delete from the server or
 * restore.
 */
package br.com.velmerel.promisebox.ui.fragments.interfaces;

import br.com.velmerel.promisebox.rest.model.Prayer;

public interface OnPrayerInteractionListener {

    void onPrayerInteractionRemove(Prayer promise);

    void onPrayerInteractionDeleteFromServer(Prayer promise);

    void onPrayerInteractionRestore(Prayer promise);
}
