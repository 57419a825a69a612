/*
 * Sends employees to a time clock as an individual list. Once auth() succeeds, it stages each
 * employee with IncluirEmpregadosLista, including the password and a flag set to true, and then
 * transmits with EnviarListaIndividualEmpregados. When validate() records SUCCESS, it reads and
 * logs each entry's alteration status. The first staging failure is logged and returned without
 * sending. The processing flag is cleared on every exit.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.topdata.enums.Enumerators.InclusaoEmpregado;
import br.com.tallezo.connect.topdata.enums.Enumerators.ParametrosComunicacao;
import br.com.tallezo.connect.topdata.enums.Enumerators.ResultadoAlteracaoEmpregados;
import br.com.tallezo.connect.topdata.enums.Enumerators.ResultadoComunicacao;
import br.com.tallezo.connect.topdata.enums.Enumerators.ResultadoLeitura;

import com.jacob.com.Dispatch;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnviarListaIndividualEmpregadosTask extends AbstractBaseTask<InclusaoEmpregado> implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(EnviarListaIndividualEmpregadosTask.class);
    private List<EmployeeEntity> empregadoList;

    public EnviarListaIndividualEmpregadosTask(List<EmployeeEntity> empregadoList) {
        this.empregadoList = empregadoList;
    }

    @Override
    public void run() {
        execute();
    }

    @Override
    public InclusaoEmpregado execute() {
        // Holds the latest staging result.
        InclusaoEmpregado retEmpregado;
        try {
            if (!ParametrosComunicacao.SUCESSO.equals(auth())) {
                return null;
            }
            // Set to SUCCESS before the loop, so an empty list still sends and returns SUCCESS.
            retEmpregado = InclusaoEmpregado.SUCESSO;
            Dispatch.call(getComunicacao(), "InicializarListaEmpregados");
            for (EmployeeEntity empregado : empregadoList) {
                // Passed as the last argument of every IncluirEmpregadosLista call. Unlike the
                // full-list task, this call also passes getPassword() just before the flag.
                boolean atualizar = true;
                retEmpregado = InclusaoEmpregado.getById(
                        Dispatch.call(getComunicacao(), "IncluirEmpregadosLista", empregado.getName(), empregado.getPis(), empregado.getBars(),
                                empregado.getRfid(), empregado.getKeyboardPassword(), empregado.getNickname(), empregado.getPassword(), atualizar
                        ).getInt());
                if (InclusaoEmpregado.SUCESSO.equals(retEmpregado)) {
                    continue;
                }
                log.info("Erro ao Incluir empregado "
                        + (retEmpregado != null ? retEmpregado.name() : "")
                        + " \r\n PIS : " + empregado.getPis()
                        + "\r\n Nome : " + empregado.getName()
                        + "\r\n Nome Exibição : " + empregado.getNickname());
                // Returning here skips EnviarListaIndividualEmpregados, so one bad entry means
                // nothing is sent.
                return retEmpregado;
            }

            // Stores the send result for getRetorno(); the method's own return value is not taken
            // from it.
            validate(Dispatch.call(getComunicacao(), "EnviarListaIndividualEmpregados").getInt());

            if (ResultadoComunicacao.SUCESSO.equals(getRetorno())) {
                // One status is read per entry. For a count of 3, indexes 0, 1 and 2 are each read
                // with LerResultado.
                int qtdEmpregadosAtualizados = Dispatch.call(getComunicacao(), "LerQuantidade").getInt();
                for (int i = 0; i < qtdEmpregadosAtualizados; i++) {
                    int retornoLeitura = Dispatch.call(getComunicacao(), "LerResultado", i).getInt();
                    // Read results are matched by enum position, so ResultadoLeitura constants
                    // must stay in the device's code order.
                    if (retornoLeitura == ResultadoLeitura.SUCESSO.ordinal()) {
                        log.info(ResultadoAlteracaoEmpregados.getById(Dispatch.call(getComunicacao(), "LerStatus").getInt()).name());
                    }
                }
            }
            // After a completed loop this is always SUCCESS, because any other staging result
            // returned earlier.
            return retEmpregado;
        } finally {
            getRep().setProcessing(false);
        }
    }
}
