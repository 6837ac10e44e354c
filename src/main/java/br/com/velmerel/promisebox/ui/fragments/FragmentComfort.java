package br.com.velmerel.promisebox.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.utils.Constants;
import br.com.velmerel.promisebox.utils.ResourceUtils;
import br.com.velmerel.promisebox.utils.UiUtils;

/**
 * Shows one comfort text: the "title" argument and the string resource named by "text".
 */
public class FragmentComfort extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comfort, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String title = getArguments().getString("title");
        String text = ResourceUtils.getResourceByString(getActivity(), getArguments().getString("text"));
        ((TextView) getView().findViewById(R.id.fragment_comfort_title)).setText(title);
        ((TextView) getView().findViewById(R.id.fragment_comfort_text)).setText(text);

        // The toolbar's copy and share read these, as they do for a promise.
        UiUtils.getPrefsEditor(getActivity()).putString(Constants.MENU_COPY_LABEL, title).putString(Constants.MENU_COPY_TEXT, text).apply();
    }
}
