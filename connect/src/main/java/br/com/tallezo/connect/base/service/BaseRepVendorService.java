/*
 * Contract for the REP vendor sync and ping operations.
 */
package br.com.tallezo.connect.base.service;

import br.com.tallezo.connect.model.dto.StatusSyncDTO;

public interface BaseRepVendorService {

    StatusSyncDTO sync();

    boolean ping();

}
