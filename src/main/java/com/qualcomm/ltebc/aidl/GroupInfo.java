/*
 * Pairs a current group with a list of other groups, each a GroupItem with a name and service area
 * ids, as filled by the SAI list update parser in GroupCallNotification. getAvailableSAIList turns
 * the list into one id list per group.
 */
package com.qualcomm.ltebc.aidl;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo
{
    GroupItem currentGroup;
    List<GroupItem> groupItemList;

    public GroupInfo () {
        currentGroup = new GroupItem();
        groupItemList = new ArrayList<>();
    }

    public GroupItem getCurrentGroup() {
        return currentGroup;
    }

    public void setCurrentGroup(GroupItem currentGroup) {
        this.currentGroup = currentGroup;
    }

    public List<GroupItem> getGroupItemList() {
        return groupItemList;
    }

    public void setGroupItemList(List<GroupItem> groupList) {
        this.groupItemList = groupList;
    }

    /**
     * Lists each group's ids in groupItemList order and leaves out currentGroup. An empty group
     * list gives an empty result.
     */
    public List<List<Integer>> getAvailableSAIList() {
        List<List<Integer>> availableSaiList = new ArrayList<>();

        for (GroupItem item : groupItemList) {
            availableSaiList.add(item.getServiceAreaIdList());
        }
        return availableSaiList;
    }

}
