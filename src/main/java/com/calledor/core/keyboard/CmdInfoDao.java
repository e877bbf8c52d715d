/*
 * Lists the command table's lookups by section, by substring and by name.
 * CmdDatabase_Impl.cmdInfoDao serves them through one CmdInfoDao_Impl per database.
 */
package com.calledor.core.keyboard;

import java.util.List;

public interface CmdInfoDao {
    void insertCmd(CmdInfo info);

    void insertCmdList(List<CmdInfo> infoList);

    void deleteCmd(CmdInfo cmdInfo);

    List<CmdInfo> getCmds(int sectionId);

    List<CmdInfo> getCmdsSorted(int sectionId);

    List<CmdInfo> findBySubstr(String str, int limit);

    List<CmdInfo> findBySubstrInHistory(String str);

    List<CmdInfo> find(String name);

    void deleteCmdsBySection(int section);

    void clearCmds();
}
