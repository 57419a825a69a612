/*
 * Removes employees from a time clock by PIS. Once auth() succeeds, it stages each PIS in an
 * exclusion list and sends that list with EnviarListaExclusaoEmpregados. If validate() records
 * SUCCESS, it then reads back a status per processed entry and logs it. The first staging failure
 * ends the task and returns that error's name. The result is null when authentication fails and an
 * enum name otherwise, and the processing flag is cleared in finally on every exit.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.topdata.enums.Enumerators.InclusaoEmpregado;
import br.com.tallezo.connect.topdata.enums.Enumerators.ParametrosComunicacao;
import br.com.tallezo.connect.topdata.enums.Enumerators.ResultadoComunicacao;
import br.com.tallezo.connect.topdata.enums.Enumerators.ResultadoExclusaoEmpregados;
import br.com.tallezo.connect.topdata.enums.Enumerators.ResultadoLeitura;

import com.jacob.com.Dispatch;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnviarListaExclusaoEmpregadosTask extends AbstractBaseTask<String> implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(EnviarListaExclusaoEmpregadosTask.class);
    private List<EmployeeEntity> empregadoList;

    public EnviarListaExclusaoEmpregadosTask(List<EmployeeEntity> empregadoList) {
        this.empregadoList = empregadoList;
    }

    @Override
    public void run() {
        execute();
    }

    @Override
    public String execute() {
        try {
            if (!ParametrosComunicacao.SUCESSO.equals(auth())) {
                return null;
            }
            Dispatch.call(getComunicacao(), "InicializarListaEmpregados");
            // Only the PIS goes to the device for each employee; the name and nickname appear only
            // in the failure log.
            for (EmployeeEntity empregado : empregadoList) {
                InclusaoEmpregado retEmpregado = InclusaoEmpregado.getById(
                        Dispatch.call(getComunicacao(), "IncluirPisEmpregadoListaExclusao", empregado.getPis()).getInt());
                if (retEmpregado.equals(InclusaoEmpregado.SUCESSO)) {
                    continue;
                }
                log.info("Erro ao Incluir empregado "
                        + retEmpregado.name()
                        + " \r\n PIS : " + empregado.getPis()
                        + "\r\n Nome : " + empregado.getName()
                        + "\r\n Nome Exibição : " + empregado.getNickname());
                // Returning here skips EnviarListaExclusaoEmpregados, so a list with any rejected
                // PIS is never sent.
                return retEmpregado.name();
            }
            // validate() stores the communication result, which getRetorno() reads in the check
            // below and in the final return.
            validate(Dispatch.call(getComunicacao(), "EnviarListaExclusaoEmpregados").getInt());

            if (ResultadoComunicacao.SUCESSO.equals(getRetorno())) {
                // LerQuantidade gives the number of result entries; each index from 0 to that
                // count minus one is read with LerResultado.
                Integer qtdEmpregadosExclusoes = Dispatch.call(getComunicacao(), "LerQuantidade").getInt();
                for (int i = 0; i < qtdEmpregadosExclusoes; i++) {
                    int retornoLeitura = Dispatch.call(getComunicacao(), "LerResultado", i).getInt();
                    // Read results are matched by enum position, so ResultadoLeitura's constant
                    // order must match the device's numeric codes. Entries that fail to read are
                    // skipped without a log line, and LerStatus is read only after a successful
                    // LerResultado(i) in the same iteration.
                    if (retornoLeitura == ResultadoLeitura.SUCESSO.ordinal()) {
                        log.info(ResultadoExclusaoEmpregados.getById(Dispatch.call(getComunicacao(), "LerStatus").getInt()).name());
                    }
                }
            }
            // Returns the name of the communication result even when some per-employee statuses
            // logged above were not successful.
            return getRetorno().name();
        } finally {
            getRep().setProcessing(false);
        }
    }
}
