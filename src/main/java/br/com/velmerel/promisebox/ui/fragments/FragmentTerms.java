/*
 * Inflates a static layout with no arguments, listeners or state; all it shows comes from the
 * layout resource.
 */
package br.com.velmerel.promisebox.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.velmerel.promisebox.R;

/**
 * Terms and conditions text.
 */
public class FragmentTerms extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms, container, false);
    }
}
