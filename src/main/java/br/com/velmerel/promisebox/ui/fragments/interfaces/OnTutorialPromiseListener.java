/*
 * Declares three no-argument callbacks for promise, favorite and prayer-tutorial steps.
 */
package br.com.velmerel.promisebox.ui.fragments.interfaces;

public interface OnTutorialPromiseListener {
    void promiseClick();

    void favoriteClick();

    void checkPrayerTutorial();
}
