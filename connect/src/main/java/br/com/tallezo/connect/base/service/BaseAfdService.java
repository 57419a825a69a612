/*
 * Contract for sending, collecting and erasing backups of AFD files.
 */
package br.com.tallezo.connect.base.service;

import br.com.tallezo.connect.model.dto.StatusSyncDTO;

public interface BaseAfdService {

    StatusSyncDTO sendAfds();

    StatusSyncDTO eraseBackup();

    StatusSyncDTO getAfds(boolean all);
}
