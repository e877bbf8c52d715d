/*
 * Abstract keyboard-data database exposing three DAO getters, with a static instance slot and a
 * one-thread executor, so tasks submitted to it run one at a time in order.
 */
package com.nornerel.core.ui.keyboard;

import database.BaseDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import keyboarddata.BindInfoDao;
import keyboarddata.SectionDao;
import keyboarddata.CmdInfoDao;

public abstract class KeyboardDb extends BaseDatabase {
    public static KeyboardDb instance;
    public static final ExecutorService executor =
            Executors.newFixedThreadPool(1);

    public abstract SectionDao getSectionDao();

    public abstract CmdInfoDao getCmdInfoDao();

    public abstract BindInfoDao getBindInfoDao();
}
