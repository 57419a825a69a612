/*
 * Sends a full employee list to a time clock through the COM object from getComunicacao(). Once
 * auth() succeeds, it starts a staging list, adds each employee with IncluirEmpregadosLista, and
 * then transmits everything with EnviarListaCompletaEmpregados. The first staging failure is
 * logged and returned at once, so nothing is transmitted. On every exit the rep's processing flag
 * is cleared.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.topdata.enums.Enumerators.InclusaoEmpregado;
import br.com.tallezo.connect.topdata.enums.Enumerators.ParametrosComunicacao;

import com.jacob.com.Dispatch;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnviarListaCompletaEmpregadosTask extends AbstractBaseTask<InclusaoEmpregado> implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(EnviarListaCompletaEmpregadosTask.class);
    /**
     * Supplied at construction and walked in order; its first rejected entry ends the task.
     */
    private List<EmployeeEntity> empregadoList;

    public EnviarListaCompletaEmpregadosTask(List<EmployeeEntity> empregadoList) {
        this.empregadoList = empregadoList;
    }

    @Override
    public void run() {
        // Runnable entry point; the value from execute() is dropped, so a caller that needs the
        // status must call execute() directly.
        execute();
    }

    @Override
    public InclusaoEmpregado execute() {
        try {
            // Any auth() result other than SUCCESS returns null, and the finally block still
            // clears the processing flag.
            if (!ParametrosComunicacao.SUCESSO.equals(auth())) {
                return null;
            }
            Dispatch.call(getComunicacao(), "InicializarListaEmpregados");
            for (EmployeeEntity employee : empregadoList) {
                // The trailing true is a fixed flag on every entry. The returned int is mapped
                // with InclusaoEmpregado.getById, and a code that maps to nothing is logged with
                // an empty name.
                InclusaoEmpregado retorno = InclusaoEmpregado.getById(
                        Dispatch.call(getComunicacao(), "IncluirEmpregadosLista", employee.getName(), employee.getPis(), employee.getBars(),
                                employee.getRfid(), employee.getKeyboardPassword(), employee.getNickname(), true
                        ).getInt());
                if (InclusaoEmpregado.SUCESSO.equals(retorno)) {
                    continue;
                }
                log.info("Erro ao Incluir empregado "
                        + (retorno != null ? retorno.name() : "")
                        + " \r\n PIS : " + employee.getPis()
                        + "\r\n Nome : " + employee.getName()
                        + "\r\n Nome Exibição : " + employee.getNickname());
                return retorno;
            }

            // The send result goes to validate(), and this method then returns SUCCESS without
            // reading getRetorno().
            validate(Dispatch.call(getComunicacao(), "EnviarListaCompletaEmpregados").getInt());
            return InclusaoEmpregado.SUCESSO;
        } finally {
            getRep().setProcessing(false);
        }
    }
}
