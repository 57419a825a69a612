/*
 * Sends one employer and its employees to a device through a COM dispatch object. The base class
 * supplies auth, the communication handle, the rep and the return status read after validate. The
 * fixed order is: authenticate, configure card location and format, configure the employer, clear
 * the device's employee list, add each employee, then send the configuration. run simply calls
 * execute, so the task can be handed to a thread.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.model.entity.EmployerEntity;
import br.com.tallezo.connect.topdata.enums.Enumerators;

import com.jacob.com.Dispatch;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnviarEmpregadorEColaboradorTask extends AbstractBaseTask<EmployerEntity> implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(EnviarEmpregadorEColaboradorTask.class);

    private final EmployerEntity employer;
    /**
     * Must not be null: the loop in execute iterates it directly and would throw
     * NullPointerException.
     */
    private List<EmployeeEntity> empregadoList;

    public EnviarEmpregadorEColaboradorTask(EmployerEntity employer, List<EmployeeEntity> empregadoList) {
        this.employer = employer;
        this.empregadoList = empregadoList;
    }

    @Override
    public void run() {
        execute();
    }

    @Override
    public EmployerEntity execute() {
        try {
            // On failed authentication nothing is sent and null is returned, but the finally block
            // still clears the rep's processing flag.
            if (!Enumerators.ParametrosComunicacao.SUCESSO.equals(auth())) {
                return null;
            }
            log.info("Configurando local e formato do Cartão");
            Dispatch.call(this.getComunicacao(), "configuraInnerRep", new Object[]{
                    employer.getAddress(),
                    "123456",
                    "123456",
                    "123456",
                    Enumerators.FormatoCartao.LIVRE.formatoCartao()
            });

            log.info("Configurando Empregador");
            // The document is sent with every character other than digits, letters and spaces
            // removed, so "12.345.678/0001-90" becomes "12345678000190".
            Dispatch.call(this.getComunicacao(), "ConfiguraEmpregador", new Object[]{
                    employer.getName(),
                    employer.getDocumentType() == Enumerators.TipoEmpregador.CNPJ.getValor() ? employer.getDocument().replaceAll("([^0-9 a-zA-Z])", "") : employer.getDocument().replaceAll("([^0-9 a-zA-Z])", ""),
                    employer.getCei(),
                    employer.getDocumentType()
            });
            log.info("Iniciando Lista de funcionarios");
            // The list is emptied before the loop fills it. Nothing reaches the device until
            // EnviaConfiguracoes is called below.
            Dispatch.call(this.getComunicacao(), "limpaListaEmpregados");
            log.info("Incluindo colaborador na lista");
            for (EmployeeEntity empregado : empregadoList) {
                // Employees with no external id are skipped with only a log line, so they never
                // reach the device list.
                if (StringUtils.isEmpty(empregado.getExternalId())) {
                    log.info("Colaborador " + empregado.getName() + " não apresenta uma matricula");
                    continue;
                }
                boolean verify = true;

                empregado.setNickname(empregado.getNickname());
                // The device's int reply is mapped through getById and may be null for an unmapped
                // code, which the error log below allows for. A blank keyboard password is sent as
                // "1234".
                Enumerators.InclusaoEmpregado retEmpregado = Enumerators.InclusaoEmpregado.getById(Dispatch.call(this.getComunicacao(), "IncluiEmpregadoLista",
                        new Object[]{
                                empregado.getName(),
                                empregado.getPis(),
                                empregado.getExternalId(),
                                empregado.getNickname(),
                                true,
                                StringUtils.isNotBlank(empregado.getKeyboardPassword()) ? empregado.getKeyboardPassword() : "1234",
                                verify
                        })
                        .getInt());

                log.info("A resposta do colaborador " + empregado.getName() + "/" + empregado.getPis() + " " + "foi: " + retEmpregado);

                // A failed inclusion is only logged. The loop continues, so one rejected employee
                // does not stop the others or the final send.
                if (!Enumerators.InclusaoEmpregado.SUCESSO.equals(retEmpregado)) {
                    log.info(
                            "Erro ao Incluir empregado " + (retEmpregado != null ? retEmpregado.name() : "") + " " +
                                    "\r\n PIS : " + empregado.getPis() +
                                    "\r\n Nome : " + empregado.getName() +
                                    "\r\n Nome Exibição : " + empregado.getNickname());
                }

            }
            log.info("Enviando as cofiguraçoes");
            validate(Dispatch.call(this.getComunicacao(), "EnviaConfiguracoes").getInt());

            if (Enumerators.ResultadoComunicacao.SUCESSO.equals(this.getRetorno())) {
                log.info("Sucesso ao enviar colaboradores...");
            } else {
                log.info("Um erro ocorreu: " + this.getRetorno().toString());
            }

        } finally {
            // Runs on every exit path, including early return and exceptions, so the rep is never
            // left marked as processing.
            this.getRep().setProcessing(false);
        }
        // The employer is returned even when the send failed. Only an authentication failure
        // returns null.
        return employer;
    }
}
