/*
 * Generic page of results: the items in an ArrayList, the total page count, the next page number
 * and the page size. The ints read 0 and the list reads null until set, so callers should check
 * the list before iterating it.
 */
package net.gardelio.yulewa.model;

import java.util.ArrayList;

/**
 * 分页结果
 */
public class PageModel<T> {

    /**
     * Typed as ArrayList rather than List, so setList accepts only an ArrayList or a subclass.
     */
    private ArrayList<T> list;
    private int totalPage;
    private int nextPage;
    private int limit;

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getNextPage() {
        return nextPage;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
