/*
 * Downloads punch records from a REP by walking NSR numbers upward from the stored NSR, or from 1
 * when it is unset or zero. For each NSR it asks the SDK for the record, polls the collection
 * status until it is finished, and appends type-3 lines to a newline-joined buffer. The last NSR
 * reached is written back to the rep, and the rep's processing flag is cleared on every exit path.
 */
package br.com.tallezo.connect.topdata.task;

import static br.com.tallezo.connect.topdata.enums.Enumerators.StatusLeitura.FINALIZADA_COM_REGISTRO;
import static br.com.tallezo.connect.topdata.enums.Enumerators.StatusLeitura.FINALIZADA_COM_ULTIMO_REGISTRO;
import static br.com.tallezo.connect.topdata.enums.Enumerators.StatusLeitura.FINALIZADA_SEM_REGISTRO;

import br.com.tallezo.connect.topdata.enums.Enumerators;

import com.jacob.com.Dispatch;

import java.util.logging.Logger;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.util.StringUtils;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class ColetaPontoTask extends AbstractBaseTask<String> implements Runnable {

	private static final Logger log = Logger.getLogger(ColetaPontoTask.class.getName());

	private StringBuilder data = new StringBuilder();

	private Integer status = null;

	private int attempts = 0;

	private Integer received = 0;

	private boolean receivedLast = false;

	private String startDate;

	public ColetaPontoTask(String startDate) {
		this.startDate = startDate;
	}

	@Override
	public void run() {
		execute();
	}

	@Override
	public String execute() {
		try {
			if (!Enumerators.ParametrosComunicacao.SUCESSO.equals(auth())) {
				// The finally block still clears the rep's processing flag on this early return.
				return data.toString();
			}

			if (getNsr() == null || getNsr() == 0) {
				setNsr(1);
			}

			while (!receivedLast) {
				int result = Dispatch.call(getComunicacao(), "SolicitarRegistroNsr", new Object[] {getNsr()}).getInt();
				// Any reply other than read-started ends the walk. The current NSR is still stored
				// as lastNsr below.
				if(result == Enumerators.InicioLeituraRegistroNsr.LEITURA_INICIADA.ordinal()) {
					status = Dispatch.call(getComunicacao(), "LerStatusColeta").getInt();

					waitForStatus();

					if(status.equals(FINALIZADA_COM_ULTIMO_REGISTRO.getValor()) || status.equals(FINALIZADA_COM_REGISTRO.getValor())) {
						process();
					}

					// On a final status the NSR is not incremented, so lastNsr holds the last NSR
					// requested rather than the next one.
					if(status.equals(FINALIZADA_SEM_REGISTRO.getValor()) || status.equals(FINALIZADA_COM_ULTIMO_REGISTRO.getValor())) {
						receivedLast = true;
					} else {
						setNsr(getNsr() + 1);
					}
				} else {
					break;
				}
			}

			getRep().setLastNsr(getNsr());
			Dispatch.call(getComunicacao(), "FinalizarLeitura");
		} finally {
			getRep().setProcessing(false);
		}
		return data.toString();
	}

	/**
	 * Polls every 100 ms for at most 10000 counted attempts, roughly 1000 seconds. Statuses below
	 * FINALIZADA_COM_REGISTRO are treated as still running. An interrupt is swallowed and is not
	 * counted as an attempt.
	 */
	private void waitForStatus() {
		attempts = 0;
		while (status < FINALIZADA_COM_REGISTRO.getValor() && attempts < 10000) {
			try {
				Thread.sleep(100);
				status = Dispatch.call(getComunicacao(), "LerStatusColeta").getInt();
				attempts++;
			} catch (InterruptedException ignored) {
			}
		}
	}

	private void process() {
		// Counts every record read, including empty ones that are skipped below.
		received++;
		String registry = Dispatch.call(getComunicacao(), "LerRegistroLinha").toString();
		if(StringUtils.isEmpty(registry)) {
			return;
		}
		// The character at index 9 is the record type, so a line must have at least ten
		// characters. Only type "3" lines are kept.
		String tipo = registry.substring(9, 10);
		if("3".equals(tipo)){
			if(data.length() > 0) {
				data.append("\n");
			}
			data.append(registry);
		}
	}
}
