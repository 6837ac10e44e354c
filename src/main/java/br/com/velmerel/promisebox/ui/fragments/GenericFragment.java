package br.com.velmerel.promisebox.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.velmerel.promisebox.utils.AppUtils;
import br.com.velmerel.promisebox.widget.FloatingActionButton;

/**
 * GenericFragment's basic definitions and methods
 */
public class GenericFragment extends Fragment{
    protected String accessKey;
    protected FloatingActionButton save;
    protected ProgressBar progressBar;
    protected TextView wait;

    /**
     * Hide/toggle views during database and backend operation calls.
     */
    protected void toggleViews() {
        // Toggles against the current visibility of save, so two calls restore the original state;
        // save, progressBar and wait must be assigned first.
        if (save.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            wait.setVisibility(View.VISIBLE);
            save.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            wait.setVisibility(View.GONE);
            save.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Return whether the operations has a valid access key.
     *
     * @return whether the accessKey is not empty.
     */
    protected boolean hasAccessKey() {
        // False for both null and an empty key.
        return !TextUtils.isEmpty(accessKey);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read once per activity creation; subclasses overriding this must call super before using
        // accessKey.
        accessKey = AppUtils.getAccessKey(getActivity());
    }
}
