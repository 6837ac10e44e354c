/*
 * Inflates a layout with two tappable views and wires them in onActivityCreated. Each click first
 * reports an event through the host activity, then starts an intent. onAttach requires the host to
 * implement OnFragmentInteractionListener, and onDetach drops it.
 */
package br.com.velmerel.promisebox.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnFragmentInteractionListener;
import br.com.velmerel.promisebox.utils.Events;

/**
 * About screen with an e-mail link and a site link, each logged before its intent starts.
 */
public class FragmentAbout extends Fragment {

    private OnFragmentInteractionListener mListener;

    /**
     * Both click handlers rely on mListener, which holds a value only between onAttach and
     * onDetach.
     */
    View.OnClickListener onClickEmail = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onEventRegistry(Events.CATEGORY_ABOUT_US.toString(), Events.ACTION_ABOUT_US_EMAIL.toString());
            // ACTION_SENDTO with a mailto URI limits the choice to e-mail apps; startActivity
            // throws ActivityNotFoundException if no app handles it.
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.about_email))));
        }
    };

    View.OnClickListener onClickSite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mListener.onEventRegistry(Events.CATEGORY_ABOUT_US.toString(), Events.ACTION_ABOUT_US_SITE.toString());
            // The site string is parsed as the whole URI, so it must include its scheme.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.about_site))));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is set here because onCreateView has already returned the layout.
        getView().findViewById(R.id.fragment_about_email).setOnClickListener(onClickEmail);
        getView().findViewById(R.id.fragment_about_site).setOnClickListener(onClickSite);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without the interface fails here, at attach, rather than on the first click.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the host activity.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
