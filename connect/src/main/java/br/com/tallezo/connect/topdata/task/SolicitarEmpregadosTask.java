/*
 * Downloads the clock's employee list as EmployeeEntity objects. After login,
 * SolicitarListaEmpregados loads the list on the device and LerQtdeEmpregados gives its size. Each
 * LerPosicaoEmpregado call then selects one record, which the following Ler* getters read.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.topdata.enums.Enumerators;

import com.jacob.com.Dispatch;

import java.util.ArrayList;
import java.util.List;

public class SolicitarEmpregadosTask extends AbstractBaseTask<List<EmployeeEntity>> implements Runnable {

	@Override
	public void run() {
		execute();
	}

	@Override
	public List<EmployeeEntity> execute() {
		try {
			if (!Enumerators.ParametrosComunicacao.SUCESSO.equals(auth())) {
				// A failed login returns an empty list, not null.
				return new ArrayList<EmployeeEntity>();
			}

			final List<EmployeeEntity> listEmpregados = new ArrayList<>();

			validate(Dispatch.call(getComunicacao(), "SolicitarListaEmpregados").getInt());

			final Integer qtdEmpregados = Dispatch.call(getComunicacao(), "LerQtdeEmpregados").getInt();

			// Set before the loop so that every LerPis call inside it returns the PIS in the
			// 12-digit format.
			Dispatch.call(getComunicacao(), "FormatarPis12Digitos", new Object[] { Boolean.TRUE });

			for (int i = 0; i < qtdEmpregados; i++) {
				// Positions are zero-based: with 3 employees, indices 0, 1 and 2 are selected.
				validate(Dispatch.call(getComunicacao(), "LerPosicaoEmpregado", new Object[] { i }).getInt());

				// A position whose selection fails is skipped, so the result can hold fewer
				// entries than the reported count.
				if (getRetorno().equals(Enumerators.ResultadoComunicacao.SUCESSO)) {
					final EmployeeEntity employee = new EmployeeEntity();
					employee.setName(Dispatch.call(getComunicacao(), "LerNome").getString());
					employee.setNickname(Dispatch.call(getComunicacao(), "LerNomeExibicao").getString());
					employee.setPis(Dispatch.call(getComunicacao(), "LerPis").getString());
					employee.setPassword(Dispatch.call(getComunicacao(), "LerSenha").getString());
					employee.setBars(Dispatch.call(getComunicacao(), "LerCartaoBarras").getString());
					employee.setRfid(Dispatch.call(getComunicacao(), "LerCartaoProx").getString());
					employee.setKeyboardPassword(Dispatch.call(getComunicacao(), "LerTeclado").getString());

					listEmpregados.add(employee);
				}
			}

			return listEmpregados;
		} finally {
			// Clears the processing flag whichever way the method exits, including on exceptions.
			getRep().setProcessing(false);
		}
	}
}
