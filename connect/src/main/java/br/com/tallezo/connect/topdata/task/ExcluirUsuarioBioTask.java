/*
 * Deletes the fingerprints of selected employees from a time clock. Once auth() succeeds, it
 * requests the device's biometric list, reads its size, initializes the list again, stages each
 * selected PIS, and sends the staged list with EnviarListaBioExclusao. When the device answers
 * SUCCESS, it walks every staged position and logs the rep's IP, the PIS and the biometric result.
 * Staging errors appear in a Swing dialog rather than the log. Both return statements give null,
 * and the processing flag is cleared on exit.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.topdata.enums.Enumerators;

import com.jacob.com.Dispatch;

import java.util.Map;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcluirUsuarioBioTask extends AbstractBaseTask<String> implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(ExcluirUsuarioBioTask.class);
    /**
     * Only the map's values are read; its keys play no part in the task.
     */
    private final Map<String, EmployeeEntity> mapEmpregadoSelecionado;
    private Integer qtdUsuario;
    private Enumerators.InclusaoUsuarioListaBio inclusaoUsuarioListaBio;
    /**
     * Starts as AGUARDANDO and is replaced only when a non-empty list is sent.
     */
    private Enumerators.RespostaSolicitarTemplate respostaSolicitarTemplate = Enumerators.RespostaSolicitarTemplate.AGUARDANDO;

    public ExcluirUsuarioBioTask(Map<String, EmployeeEntity> mapEmpregadoSelecionado) {
        this.mapEmpregadoSelecionado = mapEmpregadoSelecionado;
    }

    @Override
    public void run() {
        execute();
    }

    @Override
    public String execute() {
        try {

            if (!Enumerators.ParametrosComunicacao.SUCESSO.equals(auth())) {
                return null;
            }
            Dispatch.call(getComunicacao(), "InicializarListaBio");
            // validate() records the result of requesting the device's list, and the method
            // continues whatever that result is.
            validate(Dispatch.call(getComunicacao(), "SolicitarListaBioEmpregados").getInt());
            // This count is overwritten after staging, so only the staged list size drives the
            // send below.
            qtdUsuario = Dispatch.call(getComunicacao(), "LerQtdeListaBio").getInt();
            // A second InicializarListaBio precedes staging, so the selected PIS values go into a
            // freshly initialized list.
            Dispatch.call(getComunicacao(), "InicializarListaBio");

            for (EmployeeEntity empregado : mapEmpregadoSelecionado.values()) {
                inclusaoUsuarioListaBio = Enumerators.InclusaoUsuarioListaBio.getById(Dispatch.call(getComunicacao(), "IncluirPisEmpregadoListaBio", empregado.getPis()).getInt());
                if (!inclusaoUsuarioListaBio.equals(Enumerators.InclusaoUsuarioListaBio.SUCESSO)) {
                    // showMessageDialog is modal and blocks this thread until the dialog is
                    // closed; the loop then continues with the next employee.
                    JOptionPane.showMessageDialog(null, "Erro ao incluir na lista : " + empregado + "\n" + inclusaoUsuarioListaBio.name());
                }
            }
            qtdUsuario = Dispatch.call(getComunicacao(), "LerQtdeListaBio").getInt();

            // With zero staged users nothing is sent, and respostaSolicitarTemplate stays
            // AGUARDANDO.
            if (qtdUsuario > 0) {
                respostaSolicitarTemplate = Enumerators.RespostaSolicitarTemplate.getById(Dispatch.call(getComunicacao(), "EnviarListaBioExclusao").getInt());
                if (respostaSolicitarTemplate.equals(Enumerators.RespostaSolicitarTemplate.SUCESSO)) {
                    for (int i = 0; i < qtdUsuario; i++) {
                        // LerPosicaoListaBio(i) is called before LerPis and LerResultadoBiometria
                        // in each iteration, so these three calls keep this order.
                        Dispatch.call(getComunicacao(), "LerPosicaoListaBio", i);
                        String pis = Dispatch.call(getComunicacao(), "LerPis").getString();
                        log.info(getRep().getIp() + " : " + "PIS " + pis + " : " + Enumerators.RespostaBio.getById(Dispatch.call(getComunicacao(), "LerResultadoBiometria").getInt()));
                    }
                }

            }

        } finally {
            getRep().setProcessing(false);
        }
        return null;
    }

}
