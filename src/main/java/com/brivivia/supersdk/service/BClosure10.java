package com.brivivia.supersdk.service;

import com.brivivia.supersdk.common.bean.RoleInfoBean;
import com.brivivia.supersdk.core.SdkManager;

class BClosure10 implements Runnable {
  private final RoleInfoBean roleInfo;
  private final boolean flag;

  BClosure10(RoleInfoBean bean, boolean flag) {
    this.roleInfo = bean;
    this.flag = flag;
  }

  @Override
  public void run() {
    SdkManager.getSdkPlugin().setGameRoleInfo(roleInfo, flag);
  }
}
