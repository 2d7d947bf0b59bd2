// Stand-in (替身) for the maker's base library com.jalvirex.base, which can't be had:
// only the members this project calls.
package com.jalvirex.base.jdbc;

import java.util.List;

/**
 * 分页数据
 */
public class DBPage {

    private int currentPage;
    private int numPerPage;
    private int totalRows;
    private List data;

    public DBPage(int currentPage, int numPerPage, int totalRows, List data) {
        this.currentPage = currentPage;
        this.numPerPage = numPerPage;
        this.totalRows = totalRows;
        this.data = data;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getNumPerPage() {
        return numPerPage;
    }

    public int getTotalRows() {
        return totalRows;
    }

    public int getTotalPages() {
        return numPerPage <= 0 ? 0 : (totalRows + numPerPage - 1) / numPerPage;
    }

    public List getData() {
        return data;
    }
}
