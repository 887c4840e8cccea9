package com.kuaike.scrm.common.service;

import com.kuaike.scrm.dal.app.entity.AppBindings;

/**
 * What an app does when a merchant opens it, changes its settings or closes it; chosen by app
 * code.
 */
public interface AppInstallService {

    String getAppCode();

    void install(AppBindings binding);

    void update(AppBindings binding);

    /**
     * Closing leaves nothing to undo outside unless the app says otherwise.
     */
    default void uninstall(AppBindings binding) {
    }
}
