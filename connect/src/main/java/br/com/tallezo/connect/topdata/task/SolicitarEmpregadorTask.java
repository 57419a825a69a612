/*
 * Reads the employer registered on the clock into an EmployerEntity, or returns null when the
 * login or the SolicitarDadosEmpregador request fails. The request loads the data on the device,
 * and the Ler* calls then read it field by field. The values are echoed to standard output before
 * the entity is returned.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.model.entity.EmployerEntity;
import br.com.tallezo.connect.topdata.enums.Enumerators;

import com.jacob.com.Dispatch;

public class SolicitarEmpregadorTask extends AbstractBaseTask<EmployerEntity> implements Runnable {

	@Override
	public void run() {
		execute();
	}

	@Override
	public EmployerEntity execute() {
		try {
			if (!Enumerators.ParametrosComunicacao.SUCESSO.equals(auth())) {
				return null;
			}

			validate(Dispatch.call(getComunicacao(), "SolicitarDadosEmpregador").getInt());
			if (!Enumerators.ResultadoComunicacao.SUCESSO.equals(getRetorno())) {
				return null;
			}

			final var employer = new EmployerEntity();
			employer.setName(Dispatch.call(getComunicacao(), "LerRazaoSocial").getString());
			// Both documents are read, and a non-null CNPJ wins. A clock that returns only a CPF,
			// with a null CNPJ, yields the CPF and the CPF type.
			final var cnpj = Dispatch.call(getComunicacao(), "LerCNPJ").getString();
			final var cpf = Dispatch.call(getComunicacao(), "LerCPF").getString();
			// document type 1 = CNPJ, 2 = CPF
			employer.setDocument(cnpj != null ? cnpj : cpf);
			employer.setDocumentType(cnpj != null ? Enumerators.TipoEmpregador.CNPJ.getValor() : Enumerators.TipoEmpregador.CPF.getValor());
			employer.setCei(Dispatch.call(getComunicacao(), "LerCEI").getString());
			employer.setAddress(Dispatch.call(getComunicacao(), "LerLocal").getString());

			System.out.println(getRep().getIp());
			System.out.println(employer.getName());
			System.out.println(employer.getAddress());
			System.out.println(employer.getDocument());
			System.out.println(employer.getCei());
			return employer;
		} finally {
			// Runs even on the null returns, so the clock is never left marked as processing.
			getRep().setProcessing(false);
		}
	}

}
