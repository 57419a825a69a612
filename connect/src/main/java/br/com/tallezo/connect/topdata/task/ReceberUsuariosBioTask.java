/*
 * Fills in fingerprint templates for the given employees from the REP, in three rounds. First it
 * requests the device's biometric employee list and records each PIS. Next it rebuilds the
 * component's list from those PIS values. Last it requests templates for that list and copies
 * LerTemplate and LerTemplate2 into every employee whose getPis() equals the PIS read. The
 * processing flag is set on entry and cleared in finally, and the constructor's list is returned
 * with its entities changed in place.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.topdata.enums.Enumerators;

import com.jacob.com.Dispatch;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class ReceberUsuariosBioTask extends AbstractBaseTask<List<EmployeeEntity>> implements Runnable {

    /**
     * Each entry needs a non-null getPis(), because the match calls equals on it; a null PIS
     * throws and the task returns null. Two entries with the same PIS both receive the templates.
     */
    private final List<EmployeeEntity> employees;
    private Enumerators.InclusaoUsuarioListaBio result;

    public ReceberUsuariosBioTask(List<EmployeeEntity> employees) {
        this.employees = employees;
    }

    @Override
    public void run() {
        execute();
    }

    @Override
    public List<EmployeeEntity> execute() {
        try {
            getRep().setProcessing(true);
            if (!Enumerators.ParametrosComunicacao.SUCESSO.equals(auth())) {
                return null;
            }
            Dispatch.call(getComunicacao(), "InicializarListaBio");
            List<String> listPisBio = new ArrayList<>();
            // getRetorno() below is checked right after validate() receives this call's code, so
            // the two must stay together and in this order.
            validate(Dispatch.call(getComunicacao(), "SolicitarListaBioEmpregados").getInt());
            if (getRetorno().equals(Enumerators.ResultadoComunicacao.SUCESSO)) {
                int employeesListBioCount = Dispatch.call(getComunicacao(), "LerQtdeListaBio").getInt();
                for (int i = 0; i < employeesListBioCount; i++) {
                    Dispatch.call(getComunicacao(), "LerPosicaoListaBio", i);
                    listPisBio.add(Dispatch.call(getComunicacao(), "LerPis").getString());
                }
                // The component's list is initialised again and refilled with only the PIS values
                // just read, in the same order, before templates are requested.
                Dispatch.call(getComunicacao(), "InicializarListaBio");
                for (int i = 0; i < employeesListBioCount; i++) {
                    // result is overwritten on each pass and is not checked here. getResult()
                    // exposes the status of the last inclusion only.
                    result = Enumerators.InclusaoUsuarioListaBio.getById(Dispatch.call(getComunicacao(), "IncluirPisEmpregadoListaBio", listPisBio.get(i)).getInt());
                }
                Dispatch.call(getComunicacao(), "SolicitarTemplatesListaBio");
                // The count is read again after the template request rather than reused from the
                // first request.
                int qtdUsuario = Dispatch.call(getComunicacao(), "LerQtdeListaBio").getInt();
                for (int i = 0; i < qtdUsuario; i++) {
                    Dispatch.call(getComunicacao(), "LerPosicaoListaBio", i);
                    String pis = Dispatch.call(getComunicacao(), "LerPis").getString();
                    for (EmployeeEntity employee : employees) {
                        // The employees are scanned once for every listed PIS. For example, 200
                        // employees and 150 device entries give 30,000 comparisons.
                        if (employee.getPis().equals(pis)) {
                            System.out.println(Dispatch.call(getComunicacao(), "LerTemplate").toString() + "\n");
                            // LerTemplate is called twice for each match, once to print and once
                            // to store. Both calls read the position selected above.
                            employee.setTemplate(Dispatch.call(getComunicacao(), "LerTemplate").toString());
                            System.out.println(Dispatch.call(getComunicacao(), "LerTemplate2").toString() + "\n");
                            employee.setTemplate2(Dispatch.call(getComunicacao(), "LerTemplate2").toString());
                        }
                    }
                }

            }
        }catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        }finally {
            getRep().setProcessing(false);
        }
        // Returned when the list request did not succeed too, in which case no templates change.
        // A device call that throws gives null.
        return employees;
    }
}
