/*
 * Base for tasks that talk to a REP through the InnerRepPlus ActiveX SDK. Each instance creates
 * its own COM component. A subclass sets the rep, calls auth to configure the connection, issues
 * SDK calls, and can pass an integer SDK result to validate, which stores the matching outcome in
 * retorno.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.model.entity.RepEntity;
import br.com.tallezo.connect.topdata.enums.Enumerators;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public abstract class AbstractBaseTask<T> implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(AbstractBaseTask.class);

	public static final String ERRO = "ERRO";

	private RepEntity rep;

	private Enumerators.ResultadoComunicacao retorno;

	private final ActiveXComponent comunicacao = new ActiveXComponent("Sdk_Inner_Rep.InnerRepPlusSDK");

	private String numeroSerie;

	private String caminho;

	private Integer nsr;

	/**
	 * Requires rep to be set first. Passes its login, IP, password and a fixed 0 to the SDK, then
	 * maps the integer reply to an enum. A non-success reply is logged, and the caller decides
	 * what to do.
	 */
	public Enumerators.ParametrosComunicacao auth() {
		Enumerators.ParametrosComunicacao response = Enumerators.ParametrosComunicacao.getById(Dispatch.call(comunicacao, "DefinirParametrosComunicacao", new Object[] {
				rep.getLogin(), rep.getIp(), rep.getPassword(), 0}).getInt());

		if (!response.equals(Enumerators.ParametrosComunicacao.SUCESSO)) {
			log.error("Erro na Autenticação " + response.name());
		}
		return response;
	}

	/**
	 * Matches the value against enum ordinals. If no ordinal matches, retorno keeps its previous
	 * value.
	 */
	public void validate(int value) {
		for (Enumerators.ResultadoComunicacao resultadoComunicacao : Enumerators.ResultadoComunicacao.values()) {
			if(resultadoComunicacao.ordinal() == value) {
				setRetorno(resultadoComunicacao);
				break;
			}
		}
	}

	public abstract T execute();
}
