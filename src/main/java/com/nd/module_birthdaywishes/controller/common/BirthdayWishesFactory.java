/*
 * A single enum constant holds one TaskBirthdayOperator, made when the enum is first used and
 * shared by every caller of getTaskBirthdayOperator.
 */
package com.nd.module_birthdaywishes.controller.common;

import com.nd.module_birthdaywishes.controller.operator.TaskBirthdayOperator;

/**
 * The birthday-wishes module's service operators, one of each.
 */
public enum BirthdayWishesFactory {
    instance;

    private final TaskBirthdayOperator mTaskBirthdayOperator = new TaskBirthdayOperator();

    public TaskBirthdayOperator getTaskBirthdayOperator() {
        return mTaskBirthdayOperator;
    }
}
