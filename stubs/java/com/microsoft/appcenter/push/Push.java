// Stand-in for App Center Push (com.microsoft.appcenter:appcenter-push, retired and not served): a service App Center starts that receives nothing.
package com.microsoft.appcenter.push;

import com.microsoft.appcenter.AbstractAppCenterService;

public class Push extends AbstractAppCenterService {
    private static Push instance;

    /**
     * App Center looks this up by reflection when it starts the service.
     */
    public static synchronized Push getInstance() {
        if (instance == null) {
            instance = new Push();
        }
        return instance;
    }

    @Override
    public String getServiceName() {
        return "Push";
    }

    @Override
    protected String getGroupName() {
        return "group_push";
    }

    @Override
    protected String getLoggerTag() {
        return "AppCenterPush";
    }
}
