/*
 * Points to one message within a task by the task id and the message index. Both are primitive
 * longs, so an object built with the empty constructor reports 0 for each.
 */
package com.garsator.jobify.request;

public class RequestMessageRead {
    private long taskId;
    private long messageIndex;

    public RequestMessageRead() {
    }

    public RequestMessageRead(long taskId, long messageIndex) {
        this.taskId = taskId;
        this.messageIndex = messageIndex;
    }

    /**
     * Builds three lines of text: a fixed header, then the two values. For example, taskId 5 and
     * messageIndex 2 give a header line, then "taskId: 5", then "messageIndex: 2".
     */
    public String toStr() {
        return "RequestMessageSend:\n" +
                "taskId: " + taskId + "\n" +
                "messageIndex: " + messageIndex;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getMessageIndex() {
        return messageIndex;
    }

    public void setMessageIndex(long messageIndex) {
        this.messageIndex = messageIndex;
    }
}
