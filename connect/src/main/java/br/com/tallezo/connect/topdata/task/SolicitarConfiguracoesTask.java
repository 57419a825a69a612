/*
 * Reads a time clock's configuration through JACOB and returns it as one flat list of strings.
 * After auth() succeeds, a single SolicitarConfiguracoesRep request loads the settings on the
 * device, and each Ler* getter then reads one value in a fixed order. The list has no keys, so
 * callers find each value by its position. Each group of settings starts with the clock's IP.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.topdata.enums.Enumerators;

import com.jacob.com.Dispatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs either on a thread through run(), which discards the list, or directly through execute(),
 * which returns it.
 */
public class SolicitarConfiguracoesTask extends AbstractBaseTask<List<String>> implements Runnable {

	@Override
	public void run() {
		execute();
	}

	@Override
	public List<String> execute() {
		// Created before the try so that every exit path, including a failed login, returns a list
		// rather than null. On failure the list stays empty.
		List<String> informacoes = new ArrayList<>();
		try {
			if (!Enumerators.ParametrosComunicacao.SUCESSO.equals(auth())) {
				return informacoes;
			}

			// The read-back getters below only make sense after this request succeeds, so its
			// result code goes through validate() and is then checked with getRetorno().
			validate(Dispatch.call(getComunicacao(), "SolicitarConfiguracoesRep").getInt());
			if (getRetorno().equals(Enumerators.ResultadoComunicacao.SUCESSO)) {
				// The IP is added again at the start of each of the eight groups, at indices 0, 4,
				// 8, 18, 22, 25, 32 and 36, for 43 entries in all. Inserting or removing a read
				// shifts every later index.
				informacoes.add(getRep().getIp());
				informacoes.add(Dispatch.call(getComunicacao(), "LerFormatoCartaoBarras").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerFormatoCartaoProx").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerNumDigitosFixos").getString());

				informacoes.add(getRep().getIp());
				informacoes.add(Dispatch.call(getComunicacao(), "LerSenhaComunicacao").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerSenhaBiometria").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerSenhaPendrive").getString());

				informacoes.add(getRep().getIp());
				informacoes.add(Dispatch.call(getComunicacao(), "LerPortaServidorRep").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerRepIniciaConexao").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerTempoConexaoEspera").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerIpServidor").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerIntervaloConexao").toString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerHostHabilitado").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerHostDNS").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerDNS").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerNomeRep").getString());

				informacoes.add(getRep().getIp());
				informacoes.add(Dispatch.call(getComunicacao(), "LerGatewayRep").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerMascaraRede").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerPorta").getString());

				informacoes.add(getRep().getIp());
				informacoes.add(Dispatch.call(getComunicacao(), "LerInicioHorarioVerao").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerFimHorarioVerao").getString());

				informacoes.add(getRep().getIp());
				informacoes.add(Dispatch.call(getComunicacao(), "LerCapturaAdaptativa").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerFiltroDigitalLatente").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerNivelSegIdentificacao").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerTimeOutCaptura").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerNivelSegVerificacao").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerNivelLFD").getString());

				informacoes.add(getRep().getIp());
				informacoes.add(Dispatch.call(getComunicacao(), "LerNivelSegIdentificacaoLC").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerTimeOutCapturaLC").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerDedoDuplicado").getString());

				informacoes.add(getRep().getIp());
				informacoes.add(Dispatch.call(getComunicacao(), "LerNivelSegIdentificacaoLM").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerNivelSegVerificacaoLM").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerTimeOutCapturaLM").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerDedoDuplicadoLM").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerAdvancedMatchine").getString());
				informacoes.add(Dispatch.call(getComunicacao(), "LerNivelFFD").getString());
			}
		} finally {
			// Clears the clock's processing flag on every exit, including the early return and any
			// exception from a Dispatch call, so the clock is not left marked as busy.
			getRep().setProcessing(false);
		}
		// Empty when authentication or the configuration request failed.
		return informacoes;
	}
}
