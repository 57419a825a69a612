/*
 * Writes the employer record to an RB1 export file. It sets the employer's address and identity on
 * the COM object, then calls GerarArquivoRB1 with getNumeroSerie() and getCaminho(). Unlike the
 * list tasks, it calls no auth() and leaves the processing flag untouched.
 */
package br.com.tallezo.connect.topdata.task;

import br.com.tallezo.connect.model.entity.EmployerEntity;
import br.com.tallezo.connect.topdata.enums.Enumerators.ArquivoRB1;
import br.com.tallezo.connect.topdata.enums.Enumerators.TipoArquivoRB1;
import br.com.tallezo.connect.topdata.enums.Enumerators.TipoEmpregador;

import com.jacob.com.Dispatch;

public class ExportarEmpregadorTask extends AbstractBaseTask<Integer> implements Runnable {

    private EmployerEntity employer;

    @Override
    public void run() {
        execute();
    }

    /**
     * setEmpregador must run before execute(), which dereferences employer at once.
     */
    public EmployerEntity getEmpregador() {
        return employer;
    }

    public void setEmpregador(EmployerEntity employer) {
        this.employer = employer;
    }

    @Override
    public Integer execute() {
        Integer ret;
        Dispatch.call(getComunicacao(), "DefinirLocal", getEmpregador().getAddress());
        // For CNPJ documents, dots, slashes and hyphens are stripped, so 12.345.678/0001-90
        // becomes 12345678000190. For other types only hyphens and dots are removed, so
        // 123.456.789-09 becomes 12345678909.
        ret = Dispatch.call(getComunicacao(), "DefinirEmpregador", getEmpregador().getName(),
                getEmpregador().getDocumentType() == TipoEmpregador.CNPJ.getValor()
                        ? getEmpregador().getDocument().replaceAll("\\.", "").replaceAll("\\/", "").replaceAll("\\-", "")
                        : getEmpregador().getDocument().replaceAll("\\-", "").replaceAll("\\.", ""),
                getEmpregador().getCei(), getEmpregador().getDocumentType()).getInt();
        Integer resultado = Dispatch.call(getComunicacao(), "GerarArquivoRB1", getNumeroSerie(), getCaminho(),
                TipoArquivoRB1.TIPO_EMPREGADOR.getValor()).getInt();
        // The file result is compared by ArquivoRB1 position and only success prints; the method
        // returns the DefinirEmpregador code, not this one.
        if (resultado.equals(ArquivoRB1.SUCESSO.ordinal())) {
            System.out.println("Arquivo criado com sucesso !");
        }
        return ret;

    }

}
