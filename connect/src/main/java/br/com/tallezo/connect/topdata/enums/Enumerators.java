/*
 * Defines shared constants and nested enums that give names to numeric result, status and type
 * codes, and that hold the card-format layouts and a warning text. Many of the enums pair each
 * constant with an Integer code that is set once in the constructor and read through getValor. The
 * enums that have getById map a code back to a constant by scanning values() in declaration order.
 * Each of those lookups returns null on a miss, except the printer-status lookup, which falls back
 * to a default constant. The code never reassigns any field after construction, so there is no
 * mutable shared state.
 */
package br.com.tallezo.connect.topdata.enums;

/**
 * Acts only as a namespace: every member is a static constant or a nested enum (nested enums are
 * implicitly static), so no instance of the class carries any state.
 */
public class Enumerators {
	
    public static final int TAMANHO_CHAVE_COMUNICACAO = 16;
    
    /**
     * Matches the length of a sixteen-group layout string from FormatoCartao: 16 two-character
     * groups plus 15 separating spaces gives 32 + 15 = 47.
     */
    public static final int TAMANHO_FORMATO_CARTAO = 47;
    
	public static final int TEMPO_ESPERA_ERRO = 5000;
	
	/**
	 * Portuguese confirmation text warning that the card-format configuration, once sent for the
	 * first time, can no longer be changed, ending with a question asking whether to continue;
	 * line breaks mix "\r\n" and "\n".
	 */
	public static final String MSG_ALERTA = "*** ATENÇÃO *** \r\n" + 
			"\r\n" + 
			" O Inner Rep Plus em função de determinação da Portaria 595 do INMETRO, item \n" + 
			"5.2.15, não deve possuir nenhuma funcionalidade que possibilite a desativação dos \n" + 
			"dispositivos de identificação do trabalhador após serem configurados pela primeira vez. \r\n" + 
			"\r\n" + 
			"\n" + 
			"Isso significa que o envio da configuração de formato de cartão realizado através do software (Integrador) \n" + 
			"ao ser executado pela primeira vez deve ser realizado com atenção e a certeza  \n" + 
			"que o tipo do código de barras e do cartão de proximidade a serem utilizados  \n" + 
			"estão corretos e compatíveis com a sua utilização, pois não poderão ser  \n" + 
			"trocados após o primeiro envio." + 
			"Tem certeja que deseja continuar o envio?";
			
    
    /**
     * Codes are neither contiguous nor in declaration order (15 is declared before 10), and this
     * enum has no reverse lookup, so it only maps constant to code through getValor; nothing
     * checks that a new constant's code is unused.
     */
    public static enum TipoArquivoRB1
    {
        TIPO_EMPREGADOR(1), TIPO_EMPREGADOS(2), TIPO_CONFIGURACOES_REP(3), TIPO_TEMPLATES(4), TIPO_CONFIGURACOES_REP_V3_EXPORTAR(15), TIPO_TEMPLATES_NITGEN_V3_EXPORTAR(10), TIPO_CONFIGURACOES_REP_V3_IMPORTAR(16),
        TIPO_TEMPLATES_NITGEN_V3_IMPORTAR(11), TIPO_TEMPLATES_LC_EXPORTAR(12), TIPO_TEMPLATES_LC_IMPORTAR(13), TIPO_TEMPLATES_LM_EXPORTAR(19), TIPO_TEMPLATES_LM_IMPORTAR(20),
        TIPO_CONFIGURACOES_REP_V4_EXPORTAR(21), TIPO_CONFIGURACOES_REP_V4_IMPORTAR(22);

        private Integer valor;

        TipoArquivoRB1(Integer valor)
        {
            this.valor = valor;
        }

        public Integer getValor()
        {
            return valor;
        }
    }
    
    public static enum ArquivoRB1
    {
        SUCESSO(0), ERRO_GERACAO(1), ARQUIVO_NAO_ENCONTRADO(2);

        private Integer valor;

        ArquivoRB1(Integer valor)
        {
            this.valor = valor;
        }

        public Integer getValor()
        {
            return valor;
        }

        /**
         * Linear scan using Integer.equals, so a code with no constant, or a null id, returns null
         * and callers must check for it; for example getById(2) gives ARQUIVO_NAO_ENCONTRADO and
         * getById(3) gives null.
         */
        public static ArquivoRB1 getById(Integer id)
        {
            for (ArquivoRB1 arquivoRB1 : ArquivoRB1.values())
            {
                if (arquivoRB1.getValor().equals(id))
                {
                    return arquivoRB1;
                }
            }
            return null;
        }
    }
    
    /**
     * Uses a final primitive int, unlike most enums here, and repeats codes 1 and 2 found in
     * TipoEmpregadosEnum and TipoEmpregados; the types are distinct, so their constants are linked
     * only through equal getValor results.
     */
    public enum TipoEmpregador {

	    /**
	     * Empregador com documento CNPJ
	     */
	    CNPJ(1),
	    /**
	     * Empregador com documento CPF
	     */
	    CPF(2);

	    private final int valor;

	    TipoEmpregador(int valor) {
	        this.valor = valor;
	    }

	    public int getValor() {
	        return valor;
	    }

	}
    
    
    public enum ResultadoAlteracaoEmpregados {

        INCLUIDO_SUCESSO(0),
        ALTERADO_SUCESSO(1),
        BASE_CHEIA(2),
        USUARIO_SEM_ALTERACOES(3),
        NAO_REALIZOU_OPERACAO(4),
        REP_SEM_EMPREGADOR_CADASTRADO(5),
        ERRO(6),
        CPF_NAO_CADASTRADO(7);
        private Integer valor;

        /**
         * Takes an int that is autoboxed into the Integer field, so getValor never returns null.
         */
        ResultadoAlteracaoEmpregados(int valor) {
            this.valor = valor;
        }

        /**
         * Accepts a boxed Integer, so a null argument does not throw; it matches no constant and
         * yields null, as does any code outside 0 to 7.
         */
        public static ResultadoAlteracaoEmpregados getById(Integer id) {
            for (ResultadoAlteracaoEmpregados alteracaoEmpregados : ResultadoAlteracaoEmpregados.values()) {
                if (alteracaoEmpregados.getValor().equals(id)) {
                    return alteracaoEmpregados;
                }
            }
            return null;
        }

        public Integer getValor() {
            return valor;
        }

    }
    
    /**
     * Has no numeric code: constants are told apart only by identity, and ordinal() would change
     * if they were reordered.
     */
    public static enum CadastroEmpregador
    {
        SUCESSO, ERRO_RAZAO_SOCIAL, ERRO_CNPJ_CPF, ERRO_CEI, ERRO_TIPO_IDENTIFICADOR, ERRO_CONVERSAO, ERRO_CARACTER_INVALIDO_RAZAO_SOCIAL
    }
    
    public static enum Classes
    {
        SOLICITARUSUARIO
    }
    
    public enum TipoEquipamento
    {
        REP_BIO, REP_BARRAS, REP_PROX, REP_NAO_SELECIONADO, REP_BIO_BARRAS, REP_BIO_PROX, INNER_PONTO_BIO, INNER_PONTO_BARRAS, INNER_PONTO_PROX, INNER_PONTO_BIO_BARRAS, INNER_PONTO_BIO_PROX, INNER_REP_PLUS, INNER_REP_PLUS_BIO_PROX, INNER_REP_PLUS_BIO_BARRAS, INNER_REP_PLUS_DEMONSTRACAO
    }
    
    /**
     * Each constant supplies its own description and layout through constant-specific bodies, so a
     * new constant must override both abstract methods or the enum will not compile; codes run 0
     * to 7 in declaration order.
     */
    public enum FormatoCartao {
        LIVRE(0) {
            @Override
            public String descricao() {
                return "Considerar todos os dígitos do cartão (Padrão Livre)";
            }

            @Override
            public String formatoCartao() {
                // Sixteen space-separated two-digit positions running 01 to 16 in order; the other
                // layouts replace leading positions with 00 or reorder the tail.
                return "01 02 03 04 05 06 07 08 09 10 11 12 13 14 15 16";
            }
        },
        WIEGAND(1) {
            @Override
            public String descricao() {
                return "Formato Wiegand";
            }

            @Override
            public String formatoCartao() {
                return "00 00 00 00 00 00 00 00 00 00 00 12 13 14 15 16";
            }
        },
        WIEGAND_FACILIT_CODE(2) {
            @Override
            public String descricao() {
                return "Formato Wiegand com FC";
            }

            @Override
            public String formatoCartao() {
                return "00 00 00 00 00 00 00 00 09 10 11 12 13 14 15 16";
            }
        },
        TOPDATA(3) {
            @Override
            public String descricao() {
                return "Formato Padrão Topdata";
            }

            @Override
            public String formatoCartao() {
                // Not ascending: position twelve holds 16, followed by 07 to 10.
                return "00 00 00 00 00 00 00 00 00 00 00 16 07 08 09 10";
            }
        },
        T1000(4) {
            @Override
            public String descricao() {
                return "Formato Padrão T1000";
            }

            @Override
            public String formatoCartao() {
                return "00 00 00 00 00 00 00 00 00 00 00 00 00 13 14 15";
            }
        },
        DMP(5) {
            @Override
            public String descricao() {
                return "Formato Padrão DMP";
            }

            @Override
            public String formatoCartao() {
                // This string and the next constant's carry a seventeenth group (01 here, 02 in
                // TLM), making them 50 characters long rather than 47.
                return "01 02 03 04 05 06 07 08 09 10 11 12 13 14 15 16 01";
            }
        },
        TLM(6) {
            @Override
            public String descricao() {
                return "Formato Padrão TLM";
            }

            @Override
            public String formatoCartao() {
                return "01 02 03 04 05 06 07 08 09 10 11 12 13 14 15 16 02";
            }
        },
        ABATRACK(7) {
            @Override
            public String descricao() {
                return "Considerar todos os dígitos do cartão (Abatrack)";
            }

            @Override
            public String formatoCartao() {
                // Same layout string as LIVRE, so only the description and the code tell these two
                // constants apart.
                return "01 02 03 04 05 06 07 08 09 10 11 12 13 14 15 16";
            }
        };

        public abstract String descricao();

        public abstract String formatoCartao();

        private Integer valor;

        FormatoCartao(Integer valor) {
            this.valor = valor;
        }

        /**
         * The int argument is boxed and compared with Integer.equals, so the match is by value:
         * getById(5) returns DMP and getById(8) returns null.
         */
        public static FormatoCartao getById(int id) {
            for (FormatoCartao formatoCartao : FormatoCartao.values()) {
                if (formatoCartao.getValor().equals(id)) {
                    return formatoCartao;
                }
            }
            return null;
        }

        /**
         * Exact, case-sensitive and accent-sensitive match on the full Portuguese description;
         * since descricao() never returns null, a null argument simply matches nothing and yields
         * null, and if two descriptions were equal the first declared would win.
         */
        public static FormatoCartao getByDescricao(String descricao) {
            for (FormatoCartao formatoCartao : FormatoCartao.values()) {
                if (formatoCartao.descricao().equals(descricao)) {
                    return formatoCartao;
                }
            }
            return null;
        }

        public Integer getValor() {
            return valor;
        }

    }
    
    public static enum ConfigInnerRep
    {
        SUCESSO, ERRO_LOCAL, ERRO_SENHA_COMUNIC, ERRO_SENHA_RELOGIO, ERRO_SENHA_BIO, ERRO_FORMATO_CARTAO, ERRO_CONVERSAO, ERRO_CARACTER_INVALIDO_LOCAL
    }
    
    public static enum ErrosResultadoBio
    {
        SUCESSO, POSICAO_INVALIDA;
    }
    
    public static enum HorarioVerao
    {
        SUCESSO, ERRO_PARAMETRO;
    }
    
    /**
     * Codes 0 to 13 are contiguous, then the generic error jumps to 1000, so getById(14) returns
     * null rather than ERRO; only an exact 1000 maps to it.
     */
    public enum InclusaoEmpregado {
        SUCESSO(0),
        ERRO_NOME(1),
        ERRO_PIS(2),
        ERRO_CARTAO(3),
        ERRO_NOME_EXIBICAO(4),
        ERRO_TECLADO(5),
        ERRO_SENHA(6),
        ERRO_VERIFICA_BIO(7),
        ERRO_PIS_REPETIDO(8),
        ERRO_CARTAO_REPETIDO(9),
        ERRO_LIMITE_EMPREGADOS(10),
        ERRO_DE_CONVERSAO(11),
        ERRO_CARACTER_INVALIDO_NOME(12),
        ERRO_CARACTER_INVALIDO_NOME_EXIBICAO(13),
        ERRO(1000);

        private Integer valor;

        InclusaoEmpregado(Integer valor) {
            this.valor = valor;
        }

        /**
         * Same linear scan as the other lookups; a miss returns null rather than a default
         * constant.
         */
        public static InclusaoEmpregado getById(int id) {
            for (InclusaoEmpregado inclusaoEmpregado : InclusaoEmpregado.values()) {
                if (inclusaoEmpregado.getValor().equals(id)) {
                    return inclusaoEmpregado;
                }
            }
            return null;
        }

        public Integer getValor() {
            return valor;
        }

    }
    
    /**
     * Code 2 is unassigned and the last constant jumps to 200, so getById(2) or getById(5) returns
     * null.
     */
    public enum ResultadoExclusaoEmpregados {

        EXCLUIDO_SUCESSO(0),
        USUARIO_NAO_EXISTE(1),
        NAO_REALIZOU_OPERACAO(3),
        ERRO(4),
        CPF_NAO_CADASTRADO(200);

        private Integer valor;

        ResultadoExclusaoEmpregados(Integer valor) {
            this.valor = valor;
        }

        public static ResultadoExclusaoEmpregados getById(int id) {
            for (ResultadoExclusaoEmpregados exclusaoEmpregados : ResultadoExclusaoEmpregados.values()) {
                if (exclusaoEmpregados.getValor().equals(id)) {
                    return exclusaoEmpregados;
                }
            }
            return null;
        }

        public Integer getValor() {
            return valor;
        }

    }
    
    /**
     * Code 5 is skipped between 4 and 6, so getById(5) returns null.
     */
    public enum InclusaoUsuarioListaBio {
        SUCESSO(0),
        ERRO_PIS(1),
        ERRO_TEMPLATE2(2),
        ERRO_PIS_REPETIDO(3),
        ERRO_LIMITE_USUARIOS_10000(4),
        ERRO_DE_CONVERSAO(6);

        private Integer valor;

        InclusaoUsuarioListaBio(Integer valor) {
            this.valor = valor;
        }

        public static InclusaoUsuarioListaBio getById(int id) {
            for (InclusaoUsuarioListaBio inclusaoUsuarioListaBio : InclusaoUsuarioListaBio.values()) {
                if (inclusaoUsuarioListaBio.getValor().equals(id)) {
                    return inclusaoUsuarioListaBio;
                }
            }
            return null;
        }

        public Integer getValor() {
            return valor;
        }

    }
    
    public static enum InicioLeituraRegistroNsr {
        LEITURA_INICIADA, ERRO_NO_INICIO_DA_LEITURA;
    }
    
    /**
     * Code 0 marks a model not yet defined; there is no reverse lookup, so this enum only maps
     * constant to code.
     */
    public static enum ModeloBio
    {
        A_DEFINIR(0), MODELO_BIO_100_USUARIOS(1), MODELO_BIO_4000_USUARIOS(2);

        private Integer valor;

        ModeloBio(Integer valor)
        {
            this.valor = valor;
        }

        public Integer getValor()
        {
            return valor;
        }
    }
    
    public static enum ModeloRede
    {
        REDE_LOCAL, REDE_REMOTA;
    }
    
    public enum ParametrosComunicacao
    {
        SUCESSO(0),
        ERRO_IP(1),
        ERRO_CHAVE_COMUNICACAO(2),
        ERRO_PORTA_COMUNICACAO(3),
        ERRO_MASCARA_REDE(4),
        ERRO_GATEWAY(5),
        ERRO_CPF_RESPONSAVEL(6);

        /**
         * Declared final, so the code cannot be reassigned even inside the enum.
         */
        private final Integer valor;

        public Integer getValor()
        {
            return valor;
        }

        ParametrosComunicacao(Integer valor)
        {
            this.valor = valor;
        }

        /**
         * Returns null for any code other than 0 to 6, e.g. getById(7).
         */
        public static ParametrosComunicacao getById(int id)
        {

            for (ParametrosComunicacao value : ParametrosComunicacao.values())
            {
                if (value.getValor().equals(id))
                {
                    return value;

                }
            }
            return null;
        }
    }
    
    /**
     * Here 0 means a communication error and 1 means success, the reverse of the enums that use 0
     * for success; codes 8 and 10 to 21 are unassigned and map to null.
     */
    public static enum RespostaBio
    {
          BIO_ERRO_COMUNICACAO(0), 
          BIO_PROCESSADO_SUCESSO(1), 
          BIO_FALHA_COMANDO(2),
          BIO_NAO_MODO_MASTER(3), 
          BIO_USUARIO_JA_CADASTRADO(4), 
          BIO_USUARIO_NAO_CADASTRADO(5), 
          BIO_BASE_CHEIA(6), 
          BIO_TIME_OUT_COMUNICACAO(7), 
          BIO_PARAMETRO_INVALIDO(9), 
          BIO_TEMPLATE_INVALIDO(22);
          
          private Integer valor;

        RespostaBio(Integer valor)
        {
            this.valor = valor;
        }

        /**
         * A miss, such as getById(8), returns null.
         */
        public static RespostaBio getById(int id)
        {
            for (RespostaBio status : RespostaBio.values())
            {
                if (status.getValor().equals(id))
                {
                    return status;
                }
            }
            return null;
        }

        public Integer getValor()
        {
            return valor;
        }
    }
    
    public static enum ResultadoLeitura
    {
        SUCESSO, ERRO_NA_LEITURA,  CONEXAO_TIMEOUT, ERRO_RECUPERANDO_ULTIMO_NSR,  CONEXAO_RECUSADA, CONEXAO_ENCERRADA, CONEXAO_ERRO;
    }
    
    public static enum ResultadoModeloBio
    {
        SUCESSO, ERRO_PARAMETRO;
    }
    
    public static enum ResultadoModeloRede
    {
        SUCESSO, ERRO_PARAMETRO;
    }
    
    /**
     * Codes 0 to 8 follow declaration order, with INDEFINIDO last.
     */
    public enum StatusImpressora
    {
        IMPRESSORA_SEM_PAPEL_NIVEL_0(0),
        IMPRESSORA_NAO_INSTALADA(1), 
        IMPRESSORA_ABERTA(2), 
        PAPEL_ENRROSCADO(3), 
        IMPRESSORA_COM_PAPEL_NIVEL_1(4),
        IMPRESSORA_COM_PAPEL_NIVEL_2(5), 
        IMPRESSORA_COM_PAPEL_NIVEL_3(6), 
        IMPRESSORA_COM_PAPEL_NIVEL_4(7), 
        INDEFINIDO(8);

        private Integer valor;

        StatusImpressora(Integer valor)
        {
            this.valor = valor;
        }

        /**
         * Falls back to INDEFINIDO instead of null, so callers never get null; since INDEFINIDO
         * also owns code 8, getById(8) and getById(42) give the same result and cannot be told
         * apart.
         */
        public static StatusImpressora getById(int id)
        {
            for (StatusImpressora status : StatusImpressora.values())
            {
                if (status.getValor().equals(id))
                {
                    return status;
                }
            }
            return INDEFINIDO;
        }

        public Integer getValor()
        {
            return valor;
        }
    }
    
    public static enum StatusLeitura
    {
        EM_ANDAMENTO(1), FINALIZADA_COM_REGISTRO(2), FINALIZADA_COM_ULTIMO_REGISTRO(3), FINALIZADA_SEM_REGISTRO(4);

        private Integer valor;

        StatusLeitura(Integer valor)
        {
            this.valor = valor;
        }

        public Integer getValor()
        {
            return valor;
        }
    }
    
    public static enum TamanhoTemplateString
    {
        FIM3030(800), FIM2030(808);

        private Integer valor;

        TamanhoTemplateString(Integer valor)
        {
            this.valor = valor;
        }

        public Integer getValor()
        {
            return valor;
        }
    }
    
    /**
     * Same constants and codes as TipoEmpregados; the two are separate types, so values from one
     * cannot be passed where the other is expected.
     */
    public static enum TipoEmpregadosEnum
    {
        EMPREGADOR_CNPJ(1), EMPREGADOR_CPF(2);

        private Integer valor;

        TipoEmpregadosEnum(Integer valor)
        {
            this.valor = valor;
        }

        public Integer getValor()
        {
            return valor;
        }
    }
    
    /**
     * Code 0 stands for no running process; codes 1 to 4 follow declaration order, and there is no
     * reverse lookup.
     */
    public static enum TipoProcessoBio
    {
        SEM_PROCESSO(0), ENVIAR_USUARIO_BIO(1), RECEBER_TEMPLATES_USUARIO_BIO(2), EXCLUIR_USUARIO_BIO(3), RECEBER_LISTA_USUARIOS_BIO(4);

        private Integer valor;

        TipoProcessoBio(Integer valor)
        {
            this.valor = valor;
        }

        public Integer getValor()
        {
            return valor;
        }
    }
    public static enum ResultadoComunicacao {

        SUCESSO,
        ERRO,
        TIMEOUT,
        REPOUSO,
        AGUARDANDO;

    }
    
 
    
    /**
     * Duplicates TipoEmpregadosEnum constant for constant, including codes 1 and 2.
     */
    public static enum TipoEmpregados
    {
        EMPREGADOR_CNPJ(1), EMPREGADOR_CPF(2);

        private Integer valor;

        TipoEmpregados(Integer valor)
        {
            this.valor = valor;
        }

        public Integer getValor()
        {
            return valor;
        }
    }
    
    public static enum TiposAFD
    {
        TRAILER, CABECALHO, INCLUSAO_ALTERACAO_INDENTIFICACAO_EMPRESA, REGISTRO_PONTO, AJUSTE_RELOGIO, INCLUSAO_ALTERACAO_INDENTIFICACAO_EMPREGADO
    }
    
    public static enum RepIniciaCom
    {
        SUCESSO, ERRO_IP
    }
    
    /**
     * Codes 2 and 3 are unassigned, so only 0, 1 and 4 map to a constant.
     */
    public static enum RespostaSolicitarTemplate
    {
        SUCESSO(0),
        ERRO(1),
        AGUARDANDO(4);

        private Integer valor;

        RespostaSolicitarTemplate(Integer valor)
        {
            this.valor = valor;
        }

        public Integer getValor()
        {
            return valor;
        }

        /**
         * Any code other than 0, 1 or 4 returns null, e.g. getById(2).
         */
        public static RespostaSolicitarTemplate getById(int id)
        {
            for (RespostaSolicitarTemplate rst : RespostaSolicitarTemplate.values())
            {
                if (rst.getValor().equals(id))
                {
                    return rst;
                }
            }
            return null;
        }
    }
}
