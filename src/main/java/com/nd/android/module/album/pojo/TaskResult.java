package com.nd.android.module.album.pojo;

import java.util.List;

/**
 * The result of a list load: OK with the list, EMPTY, or ERROR with a message to show.
 */
public class TaskResult<T> {

    public enum Status {
        OK, EMPTY, ERROR
    }

    private final Status status;
    private List<T> dataList;
    private String message;

    public TaskResult(Status status) {
        this.status = status;
    }

    public TaskResult(Status status, List<T> dataList) {
        this.status = status;
        this.dataList = dataList;
    }

    public TaskResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public String getMessage() {
        return message;
    }
}
