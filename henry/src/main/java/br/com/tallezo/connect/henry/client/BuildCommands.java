/*
 * Fills HenryActionEnum templates with entity fields to produce command strings for
 * HenryManagerService.send. It also extracts data fields from device replies. Optional text fields
 * go through coalesce, so a null or "0" becomes an empty slot rather than the text "null".
 */
package br.com.tallezo.connect.henry.client;

import br.com.tallezo.connect.henry.HenryActionEnum;
import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.model.entity.EmployerEntity;

import java.util.logging.Logger;

import org.springframework.util.StringUtils;

public class BuildCommands {
	private static final Logger log = Logger.getLogger(BuildCommands.class.getName());

    public static String buildSaveEmployerCommand(EmployerEntity employer) {
        // A non-null CNPJ is sent with the prefix "1]", and otherwise the CPF is sent with "2]".
        // Either way the whole prefixed value fills the first slot.
        String cnpj = employer.getCnpj() != null ? "1]" + employer.getCnpj() : "2]" + employer.getCpf();

        return String.format(HenryActionEnum.SAVE_EMPLOYER.getCommand(),
                cnpj,
                coalesce(employer.getCei()),
                coalesce(employer.getName()),
                coalesce(employer.getAddress())
        );

    }

    public static String buildSaveEmployeeCommand(EmployeeEntity employee) {
        return String.format(HenryActionEnum.SAVE_EMPLOYEE.getCommand(),
                employee.getPis(),
                coalesce(employee.getName()),
                "1",
                "1",
                coalesce(employee.getExternalId())
        );
    }

    public static String buildDeleteEmployeeCommand(EmployeeEntity employee) {
        return String.format(HenryActionEnum.DELETE_EMPLOYEE.getCommand(),
                employee.getPis(),
                coalesce(employee.getName()),
                "1",
                "1",
                coalesce(employee.getExternalId())
        );
    }

    public static String buildGetAfdCommand(Integer lastNSR) {
        // For example, lastNSR 42 gives "01+RR+00+N]10]42".
        String msg = String.format(HenryActionEnum.AFD_NSR.getCommand(), lastNSR);
        log.info(msg);
    	return msg;
    }

    public static String buildFindOneBiometryCommand(Long id, int idBiometric) {
        // For example, id 7 and idBiometric 1 give "00+RD+00+T]7}B}N}1".
        return String.format(HenryActionEnum.FIND_ONE_BIOMETRY.getCommand(),
                id.toString(),
                idBiometric
        );
    }

    public static String buildDeleteBiometryCommand(final Long id) {
        return String.format(HenryActionEnum.DELETE_BIOMETRY.getCommand(),
                id.toString()
        );
    }

    public static String buildInsertBiometryCommand(final Long id, Integer finger, String template) {
        return String.format(HenryActionEnum.INSERT_BIOMETRY.getCommand(),
                id.toString(), finger, template
        );
    }

    /**
     * Null and the exact literal "0" both count as absent. For example, coalesce("0") returns ""
     * while coalesce("00") returns "00".
     */
    public static String coalesce(String value) {
        return (value != null && !value.equals("0")) ? value : "";
    }

    public static String getStringPart(String value) {
        return getStringPart(value, false);
    }

    /**
     * The default mode returns the text between the first '[' and the next ']', so "x[ABC]y" gives
     * "ABC". AFD mode returns the second ']'-separated field. Either mode throws
     * ArrayIndexOutOfBoundsException when the needed delimiter is absent.
     */
    public static String getStringPart(String value, boolean isAfd) {
        // Spring's StringUtils.isEmpty is true for both null and "", so neither reaches split.
        if (StringUtils.isEmpty(value)) {
            log.info("Mensagem vazia: " + value);
            return "";
        }

        if (isAfd) {
            return value.split("\\]")[1];
        }

        final String part = value.split("(\\[)")[1];
        return part.split("(\\])")[0];
    }

}
