/*
 * Lists the bind table's operations; CmdDatabase_Impl.bindInfoDao serves them through
 * BindInfoDao_Impl.
 */
package com.calledor.core.keyboard;

import java.util.List;

public interface BindInfoDao {
    void insertBind(BindInfo bindInfo);

    void insertBindList(List<BindInfo> infoList);

    List<BindInfo> getBinds();

    int findFreeId();

    void deleteBind(int id);

    void clearBinds();
}
