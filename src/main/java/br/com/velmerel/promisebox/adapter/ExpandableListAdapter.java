/*
 * Feeds an expandable list from a list of group titles and a map from each title to its child
 * titles, finding a group's children by its title rather than by its position. Group and child
 * rows come from two layouts, reuse recycled views and set only their title text. IDs are plain
 * positions, which is why hasStableIds reports false.
 */
package br.com.velmerel.promisebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import br.com.velmerel.promisebox.R;

import java.util.HashMap;
import java.util.List;

/**
 * Group titles, each with the child titles stored under that title.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    /**
     * Must hold a key for every title in groups; a title with no key makes getChildrenCount and
     * getChild throw NullPointerException.
     */
    private HashMap<String, List<String>> children;

    public ExpandableListAdapter(Context context, List<String> groups, HashMap<String, List<String>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The lookup goes by title, so two groups with the same title share one child list.
        return children.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within its group: the first child of every group gets 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only needs its text replaced; a new one is
        // inflated only when none is handed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comfort_list_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.comfort_list_group_title)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comfort_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.comfort_list_item_title)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list report child clicks to its listener.
        return true;
    }
}
