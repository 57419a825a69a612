/*
 * Builds an RB1 template export on the REP through the COM object from getComunicacao(). The flow
 * is: auth() must succeed, then the component's bio list is initialised once, then each map entry
 * is included with one or two templates. After each inclusion, GerarArquivoRB1 is called with the
 * file type that matches the REP's biometric model and the path from getCaminho(). Inclusion
 * failures are only printed, and execute() returns null on both of its exits.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.topdata.enums.Enumerators;

import com.jacob.com.Dispatch;

import lombok.Data;

import java.util.Map;

@Data
public class ExportarTemplatesTask extends AbstractBaseTask<String> implements Runnable {

    private static final String GERAR_ARQUIVO_RB1 = "GerarArquivoRB1";
    /**
     * Each key is sent to the device as the employee identifier in the IncluirEmpregadoListaBio*
     * calls. Each value supplies getTemplate(), and also getTemplate2() when unique is false.
     */
    private final Map<String, EmployeeEntity> employeesMap;
    private Integer ret;
    /**
     * Overwritten for every entry, so after execute() it holds the status of the last entry only.
     * For a model outside the three branches it keeps its previous value, which starts as null.
     */
    private Enumerators.InclusaoUsuarioListaBio result;
    /**
     * When true, the one-finger include calls are used. When false, the DuasDigitais calls are
     * used, which send both templates.
     */
    private boolean unique;

    public ExportarTemplatesTask(Map<String, EmployeeEntity> mapUsuariosAtivos, boolean unique) {
        this.employeesMap = mapUsuariosAtivos;
        this.unique = unique;
    }

    @Override
    public void run() {
        execute();
    }

    @Override
    public String execute() {
        if (!Enumerators.ParametrosComunicacao.SUCESSO.equals(auth())) {
            return null;
        }
        // Called once before the loop, so every include call below works on the same list.
        Dispatch.call(getComunicacao(), "InicializarListaBio");
        Integer resultado = 0;
        for (Map.Entry<String, EmployeeEntity> entry : employeesMap.entrySet()) {
            // The model strings are matched exactly and case-sensitively. A model other than
            // Nitgen, LC or LM includes nothing and generates no file for that entry.
            if ("Nitgen".equals(getRep().getBiometricModel())) {
                if (unique) {
                    result = Enumerators.InclusaoUsuarioListaBio.getById(Dispatch.call(getComunicacao(), "IncluirEmpregadoListaBio", entry.getKey(), entry.getValue().getTemplate()).getInt());
                } else {
                    result = Enumerators.InclusaoUsuarioListaBio.getById(Dispatch.call(getComunicacao(), "IncluirEmpregadoListaBioDuasDigitais", entry.getKey(), entry.getValue().getTemplate(), entry.getValue().getTemplate2()).getInt());
                }
                // Runs inside the loop after each inclusion, so resultado keeps only the code of
                // the last generation.
                resultado = Dispatch.call(getComunicacao(), GERAR_ARQUIVO_RB1, getNumeroSerie(), getCaminho(), Enumerators.TipoArquivoRB1.TIPO_TEMPLATES_NITGEN_V3_EXPORTAR.getValor()).getInt();
            } else if ("LC".equals(getRep().getBiometricModel())) {
                if (unique) {
                    result = Enumerators.InclusaoUsuarioListaBio.getById(Dispatch.call(getComunicacao(), "IncluirEmpregadoListaBioLC", entry.getKey(), entry.getValue().getTemplate()).getInt());
                } else {
                    result = Enumerators.InclusaoUsuarioListaBio.getById(Dispatch.call(getComunicacao(), "IncluirEmpregadoListaBioLCDuasDigitais", entry.getKey(), entry.getValue().getTemplate(), entry.getValue().getTemplate2()).getInt());
                }
                resultado = Dispatch.call(getComunicacao(), GERAR_ARQUIVO_RB1, getNumeroSerie(), getCaminho(), Enumerators.TipoArquivoRB1.TIPO_TEMPLATES_LC_EXPORTAR.getValor()).getInt();
            } else if ("LM".equals(getRep().getBiometricModel())) {
                if (unique) {
                    result = Enumerators.InclusaoUsuarioListaBio.getById(Dispatch.call(getComunicacao(), "IncluirEmpregadoListaBioLM", entry.getKey(), entry.getValue().getTemplate()).getInt());
                } else {
                    result = Enumerators.InclusaoUsuarioListaBio.getById(Dispatch.call(getComunicacao(), "IncluirEmpregadoListaBioLMDuasDigitais", entry.getKey(), entry.getValue().getTemplate(), entry.getValue().getTemplate2()).getInt());
                }
                resultado = Dispatch.call(getComunicacao(), GERAR_ARQUIVO_RB1, getNumeroSerie(), getCaminho(), Enumerators.TipoArquivoRB1.TIPO_TEMPLATES_LM_EXPORTAR.getValor()).getInt();
            }
            if (!Enumerators.InclusaoUsuarioListaBio.SUCESSO.equals(result)) {
                System.out.println("Erro ao incluir usuário : " + result);
            }
        }
        // resultado starts at 0 and changes only when a file is generated, so an empty map leaves
        // it at 0. It is compared with the ordinal of ArquivoRB1.SUCESSO, so the message depends
        // on that constant's position in its enum.
        if (resultado.equals(Enumerators.ArquivoRB1.SUCESSO.ordinal())) {
            System.out.println("Arquivo criado com sucesso !");
        }
        return null;
    }
}
