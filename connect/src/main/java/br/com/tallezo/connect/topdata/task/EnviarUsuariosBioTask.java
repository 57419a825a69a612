/*
 * Uploads one employee's two fingerprint templates to a time clock. Once auth() succeeds, it
 * starts a biometric list and adds the employee with the COM call that matches the rep's biometric
 * model. It then reads the list size and sends the list only when that size is positive. Lombok's
 * @Data exposes quantity, ret and result, so callers can inspect them after run(). The processing
 * flag is cleared in finally before the return value is built from ret.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.topdata.enums.Enumerators.InclusaoEmpregado;
import br.com.tallezo.connect.topdata.enums.Enumerators.InclusaoUsuarioListaBio;
import br.com.tallezo.connect.topdata.enums.Enumerators.ParametrosComunicacao;

import com.jacob.com.Dispatch;

import lombok.Data;

@Data
public class EnviarUsuariosBioTask extends AbstractBaseTask<InclusaoEmpregado> implements Runnable {

    private Integer quantity;
    private final EmployeeEntity employee;
    private Integer ret;
    private InclusaoUsuarioListaBio result;

    public EnviarUsuariosBioTask(EmployeeEntity employee) {
        this.employee = employee;
    }

    @Override
    public void run() {
        execute();
    }

    @Override
    public InclusaoEmpregado execute() {
        try {

            if (!ParametrosComunicacao.SUCESSO.equals(auth())) {
                return null;
            }

            Dispatch.call(getComunicacao(), "InicializarListaBio");
            // The model string picks one of three COM methods. A model other than Nitgen, LC or LM
            // adds nothing and leaves result unchanged, which is null on a first run.
            if ("Nitgen".equals(getRep().getBiometricModel())) {
                result = InclusaoUsuarioListaBio.getById(
                        Dispatch.call(getComunicacao(), "IncluirEmpregadoListaBioDuasDigitais", employee.getPis(), employee.getTemplate(), employee.getTemplate2()).getInt());
            }

            if ("LC".equals(getRep().getBiometricModel())) {
                result = InclusaoUsuarioListaBio.getById(
                        Dispatch.call(getComunicacao(), "IncluirEmpregadoListaBioLCDuasDigitais", employee.getPis(), employee.getTemplate(), employee.getTemplate2()).getInt());
            }

            if ("LM".equals(getRep().getBiometricModel())) {
                result = InclusaoUsuarioListaBio.getById(
                        Dispatch.call(getComunicacao(), "IncluirEmpregadoListaBioLMDuasDigitais", employee.getPis(), employee.getTemplate(), employee.getTemplate2()).getInt());
            }
            // A failed add is only printed, and the task still goes on to read the list size.
            if (!InclusaoUsuarioListaBio.SUCESSO.equals(result)) {
                System.out.println("Erro ao incluir usuário " + (result != null ? result : ""));
            }
            // quantity decides whether EnviarListaBioEmpregados is called; with 0, ret is not
            // assigned here.
            quantity = Dispatch.call(getComunicacao(), "LerQtdeListaBio").getInt();
            if (quantity > 0) {
                ret = Dispatch.call(getComunicacao(), "EnviarListaBioEmpregados").getInt();
            } else {
                System.out.println("Não existe usuários na lista de envio");
            }
        } finally {
            getRep().setProcessing(false);
        }
        // Maps the send result through InclusaoEmpregado rather than InclusaoUsuarioListaBio. A
        // failed auth() takes the early return and gives null instead.
        return InclusaoEmpregado.getById(ret);
    }

}
