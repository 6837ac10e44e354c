/*
 * Builds a two-level list of comfort topics from string-array resources and opens the chosen
 * entry. Group titles come from R.array.prayer_list, and the entries of group i come from the
 * array named list_i, so the resource names must follow that numbering. The entries are kept both
 * in a map for the adapter and in prayerSubGroup for lookup when a child is tapped. An expand
 * listener keeps at most one group open, and both listeners report events to the hosting activity.
 */
package br.com.velmerel.promisebox.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.adapter.ExpandableListAdapter;
import br.com.velmerel.promisebox.ui.ActivityMain;
import br.com.velmerel.promisebox.ui.fragments.interfaces.OnFragmentInteractionListener;
import br.com.velmerel.promisebox.utils.Events;
import br.com.velmerel.promisebox.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentComfortList extends Fragment {

   private ExpandableListView list;
   private OnFragmentInteractionListener mListener;
   /**
    * -1 means no group has been expanded yet.
    */
   int lastExpandedPosition = -1;
   String[] prayerGroup;
   /**
    * Fixed at 29 groups of 10 entries; more groups, or more entries in a group, in the resources
    * would throw ArrayIndexOutOfBoundsException while it is being filled.
    */
   String[][] prayerSubGroup = new String[29][10];

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_comfort_list, container, false);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      list = (ExpandableListView) getView().findViewById(R.id.fragment_comfort_list_expandable_list);
      prayerGroup = getResources().getStringArray(R.array.prayer_list);
      ArrayList<String> questions = new ArrayList<>();
      // Keyed by group title, so two groups with the same title would share one entry, with the
      // later list replacing the earlier one.
      HashMap<String, List<String>> answers = new HashMap<>();

      // getting string array
      for(int i=0; i < prayerGroup.length; i++) {
         questions.add(prayerGroup[i]);
         // ResourceUtils maps the name "list_"+i to a resource id; for example, group 3 reads
         // list_3.
         String[] a = getResources().
             getStringArray(ResourceUtils.getResourceIdByString("list_"+i));
         ArrayList<String> answer = new ArrayList<>();

         for (int j=0; j < a.length; j++) {
            answer.add(a[j]);
            prayerSubGroup[i][j] = a[j];
         }
         // putting params to hash map
         answers.put(prayerGroup[i], answer);
      }

      ExpandableListAdapter adapter = new ExpandableListAdapter(
          getActivity(), questions, answers);
      list.setAdapter(adapter);
      list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

         @Override
         public void onGroupExpand(int groupPosition) {
            // Collapses the previously open group so only one stays expanded. With group 1 open,
            // expanding group 4 collapses 1 and records 4; expanding the same group again
            // collapses nothing.
            if (lastExpandedPosition != -1
                && groupPosition != lastExpandedPosition) {
               list.collapseGroup(lastExpandedPosition);
            }
            lastExpandedPosition = groupPosition;

            mListener.onEventRegistry(Events.CATEGORY_COMFORT_LIST.toString(),
                    Events.ACTION_COMFORT_LIST_GROUP.toString(), prayerGroup[groupPosition]);
         }
      });

      list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
         @Override
         public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                     int childPosition, long id) {

            String toolbarText = prayerGroup[groupPosition];
            // The child key is built from the two positions; for example, group 2, child 5 gives
            // "list_2_5". It is passed along with the child's text and with the group title for
            // the toolbar.
            String text = "list_"+groupPosition+"_"+childPosition;

            mListener.onLoadComfort(text, prayerSubGroup[groupPosition][childPosition], toolbarText);
            // Sets a static flag on ActivityMain right after the comfort screen is requested.
            ActivityMain.isComfortLoaded = true;

            mListener.onEventRegistry(Events.CATEGORY_COMFORT_LIST.toString(),
                    Events.ACTION_COMFORT_LIST_SUB_GROUP.toString(), prayerSubGroup[groupPosition][childPosition]);
            // Returning false reports the click as not consumed.
            return false;
         }
      });

   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      try {
         mListener = (OnFragmentInteractionListener) activity;
      } catch (ClassCastException e) {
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
