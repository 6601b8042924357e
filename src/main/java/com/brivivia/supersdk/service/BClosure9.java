package com.brivivia.supersdk.service;

import com.brivivia.supersdk.common.bean.RoleInfoBean;
import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.report.RoleReportApi;

class BClosure9 implements Runnable {
  private final UserInfo userInfo;
  private final RoleInfoBean roleInfo;

  BClosure9(UserInfo info, RoleInfoBean bean) {
    this.userInfo = info;
    this.roleInfo = bean;
  }

  @Override
  public void run() {
    String playerId = userInfo.getUserId();
    String playerName = userInfo.getUserName();
    String gameRoleId = roleInfo.getRoleId();
    String gameRoleName = roleInfo.getRoleName();
    String gameAreaId = roleInfo.getServerId();
    String gameAreaName = roleInfo.getServerName();
    String gameRoleLevel = roleInfo.getRoleLevel();
    String gameRoleVIP = roleInfo.getRolePower();
    String gameRoleSpree = "";
    RoleReportApi api = new RoleReportApi();
    api.submitRoleInfo(playerId, playerName, gameRoleId,
        gameRoleName, gameAreaId, gameAreaName, gameRoleLevel, gameRoleVIP, gameRoleSpree);
  }
}
