/*
 * Catalogs the device commands this client sends. Each constant holds a String.format template for
 * the command, a text logged on success, and an error text. HenryRestClient.process logs that
 * error text followed by the reply's error code, which is why several error texts end in "Codigo:
 * ". RECEIVE, SERIAL_NUMBER and WATCH_INFORMATION have no placeholders and are sent as they are.
 */
package br.com.tallezo.connect.henry;

public enum HenryActionEnum {

    RECEIVE("01+RH+00", "Busca realizada com sucesso", "Erro ao buscar os dados"),
    SERIAL_NUMBER("00+RC+00+NR_REP", "Busca realizada com sucesso", "Erro ao buscar informações do relógio"),
    WATCH_INFORMATION("00+RC+00+MAC", "Busca realizada com sucesso", "Erro ao buscar informações do relógio"),
    /**
     * The five %s slots are filled by BuildCommands in order: PIS, name, two fixed "1" values and
     * the external id. DELETE_EMPLOYEE uses the same layout.
     */
    SAVE_EMPLOYEE("01+EU+00+01+I[%s[%s[%s[%s[%s", "Colaborador enviado para o relogio com sucesso",
            "Erro ao enviar colaborador para o relogio. Codigo: "),
    DELETE_EMPLOYEE("01+EU+00+01+E[%s[%s[%s[%s[%s", "Colaborador excluido do relogio com sucesso",
            "Erro ao excluir colaborador para o relogio Codigo: "),
    UPDATE_EMPLOYEE("01+EU+00+01+A[%s[%s[%s[%s[%s", "", ""),
    SAVE_EMPLOYER("00+EE+000+%s]%s]%s]%s", "Empregador enviado para o relogio com sucesso",
            "Erro ao enviar empregador para o relogio. Codigo: "),
    FIND_ONE_BIOMETRY("00+RD+00+T]%s}B}N}%s", "Biometria deste colaborador foi encontrada!",
            "Erro ao buscar esta biometria: "),
    DELETE_BIOMETRY("00+ED+00+E]%s", "Biometria deste colaborador foi deletada!", "Erro ao deletar esta biometria: "),
    /**
     * The slots take the employee id, the finger index (insertBiometry passes 0 or 1) and the
     * template text.
     */
    INSERT_BIOMETRY("00+ED+000+T]%s}H}B}%s}768{%s", "Biometria deste colaborador foi inserida!",
            "Erro ao inserir esta biometria: "),
    /**
     * The slot takes the NSR to start from, and getAfd passes the last known NSR plus one.
     */
    AFD_NSR("01+RR+00+N]10]%s", "Sucesso ao obter AFD", "Erro ao buscar arquivo AFD do relogio");

    private String command;
    private String success;
    private String error;

    HenryActionEnum(String command, String success, String error) {
        this.command = command;
        this.success = success;
        this.error = error;
    }

    public String getCommand() {
        return command;
    }

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

}
