package com.qualcomm.ltebc.aidl;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of a saiListUpdate: its name and service area ids. The id list is created here, so a
 * parser can add to it without checks.
 */
public class GroupItem
{
    private String groupName;
    private List<Integer> serviceAreaIdList = new ArrayList<>();

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<Integer> getServiceAreaIdList() {
        return serviceAreaIdList;
    }
}
