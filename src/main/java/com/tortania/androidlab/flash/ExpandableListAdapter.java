/*
 * Backs the operator and circle list with two parallel structures. groupList and
 * circleNameCollection supply the text shown, while operators and operatorCollection supply the
 * objects handed to listeners. Positions must line up: the name at index i of groupList belongs to
 * the operator at index i of operators, and each circle name list follows the order of that
 * operator's PrepaidCircle list. Counts come only from the name side, so the object side must hold
 * at least as many entries.
 */
package com.tortania.androidlab.flash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Operators (groups) and their circles (children) for ListOperatorsActivity. Labels come from the
 * name lists, the objects handed back from the operator lists. The lists and maps are kept by
 * reference because the activity fills them after the adapter is built. An operator without
 * circles has no map entry and so no children.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groupList;
    private Map<String, List<String>> circleNameCollection;
    private List<PrepaidOperator> operators;
    private Map<PrepaidOperator, List<PrepaidCircle>> operatorCollection;

    public ExpandableListAdapter(Context context, List<String> groupList, Map<String, List<String>> circleNameCollection,
                                 List<PrepaidOperator> operators, Map<PrepaidOperator, List<PrepaidCircle>> operatorCollection) {
        this.context = context;
        this.groupList = groupList;
        this.circleNameCollection = circleNameCollection;
        this.operators = operators;
        this.operatorCollection = operatorCollection;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looked up by display name, so two operators with the same name share one circle list.
        List<String> circles = circleNameCollection.get(groupList.get(groupPosition));
        return circles == null ? 0 : circles.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return operators.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Requires an operatorCollection entry for the group's operator. Without one, get returns
        // null and this call throws NullPointerException. The lookup relies on PrepaidOperator's
        // equals, and also on hashCode when the map is a hash map.
        return operatorCollection.get(operators.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // false tells the list that ids may change when the data changes; here they are only
        // positions.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled group rows are reused and their label is overwritten below.
            convertView = LayoutInflater.from(context).inflate(R.layout.operator_group_item, parent, false);
        }
        TextView name = convertView.findViewById(R.id.operatorGroupName);
        name.setText(groupList.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled child rows are reused and their label is overwritten below.
            convertView = LayoutInflater.from(context).inflate(R.layout.operator_child_item, parent, false);
        }
        TextView name = convertView.findViewById(R.id.operatorChildName);
        // No null check is needed here, because the list only asks for children that
        // getChildrenCount counted, and it returns 0 when the name has no entry.
        name.setText(circleNameCollection.get(groupList.get(groupPosition)).get(childPosition));
        return convertView;
    }

    /**
     * Circles must be selectable, or the list never calls the activity's child click listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
