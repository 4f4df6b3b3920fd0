/*
 * Node of a territory tree: each entry carries its id, names and coordinate strings plus a list of
 * child entries of the same type, so regions can nest level within level.
 */
package com.ixlenor.zentenia.bean;

import java.util.ArrayList;
import java.util.List;

public class LocationBean {
    public String id;
    public String YWgs84;
    public String territoryPinyin;
    public String XWgs84;
    public String territoryname;
    public String sortLetters;
    /**
     * Starts as an empty list, so a node built without children returns an empty list rather than
     * null until setChildrenList replaces it.
     */
    List<LocationBean> childrenList = new ArrayList<LocationBean>();

    /**
     * Returns the stored list itself, so adding to the result changes this node's children.
     */
    public List<LocationBean> getChildrenList() {
        return childrenList;
    }

    public void setChildrenList(List<LocationBean> childrenList) {
        this.childrenList = childrenList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getYWgs84() {
        return YWgs84;
    }

    public void setYWgs84(String YWgs84) {
        this.YWgs84 = YWgs84;
    }

    public String getTerritoryPinyin() {
        return territoryPinyin;
    }

    public void setTerritoryPinyin(String territoryPinyin) {
        this.territoryPinyin = territoryPinyin;
    }

    public String getXWgs84() {
        return XWgs84;
    }

    public void setXWgs84(String XWgs84) {
        this.XWgs84 = XWgs84;
    }

    public String getTerritoryname() {
        return territoryname;
    }

    public void setTerritoryname(String territoryname) {
        this.territoryname = territoryname;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
