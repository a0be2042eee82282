package com.nd.module_birthdaywishes.controller.operator;

import com.nd.module_birthdaywishes.model.BirthdayWishesBlessCounts;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.Collections;

/**
 * Client of the birthday service (REST, JSON), on the calling thread, as the signed-in user. The
 * host is a placeholder.
 */
public class TaskBirthdayOperator extends RestDao<BirthdayWishesBlessCounts> {

    @Override
    protected String getResourceUri() {
        return "http://birthday.api.example/v0.1/";
    }

    /** The wishes the user received on his birthdays, counted by year, the latest first. */
    public BirthdayWishesBlessCounts getBirthdayWishesHistory(String uid) throws DaoException {
        return get(getResourceUri() + "users/${uid}/bless_counts", Collections.<String, Object>singletonMap("uid", uid),
                BirthdayWishesBlessCounts.class);
    }
}
