/*
 * Sends the employer's location and identity to a REP through the SDK after authenticating, and
 * stores the SDK's send result in retorno through validate. It returns the employer even if that
 * result is an error, returns null when auth fails, and always clears the rep's processing flag.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.model.entity.EmployerEntity;
import br.com.tallezo.connect.topdata.enums.Enumerators;

import com.jacob.com.Dispatch;

public class EnviarEmpregadorTask extends AbstractBaseTask<EmployerEntity> implements Runnable {

	private final EmployerEntity employer;

	public EnviarEmpregadorTask(EmployerEntity employer) {
		this.employer = employer;
	}

	@Override
	public void run() {
		execute();
	}

	@Override
	public EmployerEntity execute() {
		try {
			if(!Enumerators.ParametrosComunicacao.SUCESSO.equals(auth())) {
				return null;
			}

			Dispatch.call(getComunicacao(), "DefinirLocal", new Object[] {employer.getAddress()});

			// The document is stripped of punctuation before sending. For a CNPJ, dots, slashes
			// and hyphens are removed, so "12.345.678/0001-90" becomes "12345678000190". For other
			// types, only dots and hyphens are removed.
			Dispatch.call(getComunicacao(), "DefinirEmpregador", new Object[] {
					employer.getName(),
					(employer.getDocumentType() == Enumerators.TipoEmpregador.CNPJ.getValor() ?
							employer.getDocument().replaceAll("\\.", "").replaceAll("\\/", "").replaceAll("\\-", "") :
							employer.getDocument().replaceAll("\\-", "").replaceAll("\\.", "")),
					employer.getCei(),
					employer.getDocumentType()
			});

			validate(Dispatch.call(getComunicacao(), "EnviarEmpregador").getInt());

			return employer;
		} finally {
			getRep().setProcessing(false);
		}
	}
}
