/*
 * Reads the clock's firmware version, biometric model and serial number into an InfoRepDTO after a
 * SolicitarInformacoesRep request.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.topdata.enums.Enumerators;
import br.com.tallezo.connect.topdata.model.dto.InfoRepDTO;

import com.jacob.com.Dispatch;

public class SolicitarInformacoesRepTask extends AbstractBaseTask<InfoRepDTO> implements Runnable {

	@Override
	public void run() {
		execute();
	}

	@Override
	public InfoRepDTO execute() {
		var info = new InfoRepDTO();
		try {
			if (!Enumerators.ParametrosComunicacao.SUCESSO.equals(auth())) {
				// A login failure yields null, but a failed information request yields an empty
				// DTO with no fields set.
				return null;
			}
			validate(Dispatch.call(getComunicacao(), "SolicitarInformacoesRep").getInt());
			if (getRetorno().equals(Enumerators.ResultadoComunicacao.SUCESSO)) {
				info.setFwVersion(Dispatch.call(getComunicacao(), "LerVersaoFirmware").getString());
				info.setBiometricModel(Dispatch.call(getComunicacao(), "LerModeloBiometrico").getString());
				info.setSerialNumber(Dispatch.call(getComunicacao(), "LerNumSerieRep").getString());
			}
		} finally {
			// Clears the clock's processing flag on every exit.
			getRep().setProcessing(false);
		}
		return info;
	}
}
