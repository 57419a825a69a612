/*
 * Drives device operations over a connected HenryManagerService. Each public method builds a
 * command from BuildCommands or a HenryActionEnum constant, sends it, and judges the reply by its
 * error code, where "000" means success. Later sends use the key that login hands to the device,
 * so login comes before the other calls. saveEmployer, createUser, deleteUser and deleteBiometry
 * only log the outcome, while the other methods return data or a flag.
 */
package br.com.tallezo.connect.henry.client;

import br.com.tallezo.connect.henry.HenryActionEnum;
import br.com.tallezo.connect.henry.domain.Message;
import br.com.tallezo.connect.henry.dto.BiometricTemplateDTO;
import br.com.tallezo.connect.henry.dto.InfoRepDTO;
import br.com.tallezo.connect.model.entity.EmployeeEntity;
import br.com.tallezo.connect.model.entity.EmployerEntity;
import br.com.tallezo.connect.model.entity.RepEntity;

import java.util.logging.Logger;

import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class HenryRestClient {

    private static final Logger log = Logger.getLogger(HenryRestClient.class.getName());

    public boolean login(RepEntity rep, HenryManagerService managerService) {
        return tryLogin(rep, managerService);
    }

    /**
     * RA is requested without auth. Its data must split on ']' into exactly two parts, modulus and
     * exponent. The method returns true only when the login reply's error code is "000".
     */
    private boolean tryLogin(RepEntity rep, HenryManagerService managerService) {
        Message message = managerService.sendRequestMessage("01", "RA", "00", "");

        if (message == null) {
            log.severe("Messagem null");
            return false;
        }
        log.info(message.toString());
        // String.valueOf turns a null data field into "null". That splits into a single part, so
        // it fails the two-part check below.
        String[] parameters = String.valueOf(message.getData()).split("\\]");

        if (parameters.length == 2) {
            Message responseLogin = managerService.login(rep, parameters);
            log.info("Resposta: " + responseLogin.toString());
            // Trimming lets a padded "000" still count as success.
            return responseLogin.getError().trim().equals("000");
        }

        log.severe("Erro ao buscar parametros de login");

        return false;
    }

    /**
     * The two queries are independent. A failed one leaves its DTO field unset, and the other
     * query still runs.
     */
    public InfoRepDTO getRepInfo(HenryManagerService managerService) {
        InfoRepDTO infoRepDTO = new InfoRepDTO();

        Message response = managerService.send(HenryActionEnum.SERIAL_NUMBER);
        if (process(response, HenryActionEnum.SERIAL_NUMBER)) {
            // Dots are removed before extraction, so data "A[12.34]" yields "1234".
            infoRepDTO.setNSerie(BuildCommands.getStringPart(response
                    .getData()
                    .trim()
                    .replace(".", ""))
            );
        }

        response = managerService.send(HenryActionEnum.WATCH_INFORMATION);
        if (process(response, HenryActionEnum.WATCH_INFORMATION)) {
            infoRepDTO.setMac(BuildCommands.getStringPart(response
                    .getData()
                    .trim()
                    .replace(".", ""))
            );
        }

        log.info(infoRepDTO.toString());
        return infoRepDTO;
    }

    public void saveEmployer(EmployerEntity employer, HenryManagerService managerService) {
        Message message = managerService.send(BuildCommands.buildSaveEmployerCommand(employer));
        // Only process judges the reply here, and its boolean result is discarded.
        process(message, HenryActionEnum.SAVE_EMPLOYER);
    }

    public void createUser(EmployeeEntity employee, HenryManagerService managerService) {
        Message message = managerService.send(BuildCommands.buildSaveEmployeeCommand(employee));
        // processMessageUser is stricter than process, because it also requires the reply's second
        // '+'-separated data field to be "0".
        processMessageUser(message, HenryActionEnum.SAVE_EMPLOYEE);
    }

    public void deleteUser(EmployeeEntity employee, HenryManagerService managerService) {
        Message message = managerService.send(BuildCommands.buildDeleteEmployeeCommand(employee));
        processMessageUser(message, HenryActionEnum.DELETE_EMPLOYEE);
    }

    /**
     * Fetches templates for finger indices 0 and 1. If index 0 fails, the whole result is
     * unsuccessful. If only index 1 fails, templateBio1 stays empty.
     */
    public BiometricTemplateDTO findManyBiometry(EmployeeEntity employeeEntity, HenryManagerService managerService) {

        Message message = managerService.send(
                BuildCommands.buildFindOneBiometryCommand(employeeEntity.getId(), 0)
        );

        if (!process(message, HenryActionEnum.FIND_ONE_BIOMETRY)) {
            return BiometricTemplateDTO.builder().success(false).build();
        }

        // Takes the part between the first '{' and the next '{' (or the end), so "T]7}B}N}0{ABC "
        // gives "ABC". Data with no '{' throws ArrayIndexOutOfBoundsException.
        String templateBio0 = message.getData().split("\\{")[1].trim();
        String templateBio1 = "";
        message = managerService.send(BuildCommands.buildFindOneBiometryCommand(employeeEntity.getId(), 1));
        if (process(message, HenryActionEnum.FIND_ONE_BIOMETRY)) {
            templateBio1 = message.getData().split("\\{")[1].trim();
        }

        return BiometricTemplateDTO.builder()
                .success(true)
                .templateBio0(templateBio0)
                .templateBio1(templateBio1)
                .build();
    }

    public void deleteBiometry(EmployeeEntity employeeEntity, HenryManagerService managerService) {

        Message message = managerService.send(BuildCommands.buildDeleteBiometryCommand(employeeEntity.getId()));

        process(message, HenryActionEnum.DELETE_BIOMETRY);

    }

    /**
     * With both templates, two inserts are sent for indices 0 and 1, and true requires both to
     * return "000". With only the first template, a single insert is sent. Without a first
     * template nothing is sent and false is returned, even when template2 is set.
     */
    public boolean insertBiometry(EmployeeEntity employeeEntity, HenryManagerService managerService) {
        int count = 0;
        if (!StringUtils.isEmpty(employeeEntity.getTemplate()) && !StringUtils.isEmpty(employeeEntity.getTemplate2())) {
            Message message = managerService.send(BuildCommands.buildInsertBiometryCommand(
                    employeeEntity.getId(),
                    0,
                    employeeEntity.getTemplate()
            ));

            // This check compares the code untrimmed, whereas process trims it. A padded "000"
            // therefore adds to count only if it matches exactly.
            if(message.getError().equals("000")) {
            	count++;
            }
            
            process(message, HenryActionEnum.INSERT_BIOMETRY);

            message = managerService.send(BuildCommands.buildInsertBiometryCommand(
                    employeeEntity.getId(),
                    1,
                    employeeEntity.getTemplate2()
            ));
            
            if(message.getError().equals("000")) {
            	count++;
            }
            
            process(message, HenryActionEnum.INSERT_BIOMETRY);

            return count == 2;

        } else if (!StringUtils.isEmpty(employeeEntity.getTemplate())) {
            Message message = managerService.send(BuildCommands.buildInsertBiometryCommand(
                    employeeEntity.getId(),
                    0,
                    employeeEntity.getTemplate()
            ));

            if(message.getError().equals("000")) {
            	count++;
            }
            
            process(message, HenryActionEnum.INSERT_BIOMETRY);

            return count == 1;
        }

        return false;
    }

    /**
     * Success means the trimmed code is exactly "000". Any other code logs the action's error text
     * followed by that code.
     */
    private boolean process(Message message, HenryActionEnum actionEnum) {
        if (message.getError().trim().equals("000")) {
            log.info(actionEnum.getSuccess());
            return true;
        }
        log.info(actionEnum.getError() + message.getError());
        return false;
    }

    /**
     * The reply must pass isValid, carry error "000", and have "0" as its second '+'-separated
     * data field. For example, data " 1+0+x " splits into ["1","0","x"] and succeeds.
     */
    private boolean processMessageUser(Message message, HenryActionEnum actionEnum) {
        if (!message.isValid()) {
            log.info("Mensagem inválida : " + message.toString());
            return false;
        }

        // Data without a '+' has no second field, which counts as a failure.
        String[] fields = message.getData().trim().split("\\+");
        String data = fields.length > 1 ? fields[1] : null;

        if (message.getError().trim().equals("000") && data != null && data.equals("0")) {
            log.info(actionEnum.getSuccess());
            return true;
        }
        log.info(actionEnum.getError() + message.getError());
        return false;
    }


    public String getAfd(Integer lastNSR, HenryManagerService managerService) {
        // Requests records after the last one already held, so lastNSR 41 asks from NSR 42. On
        // success the method returns the second ']'-separated field of the data, and otherwise it
        // returns "".
        Message message = managerService.send(BuildCommands.buildGetAfdCommand(lastNSR + 1));
        if(!process(message, HenryActionEnum.AFD_NSR)) return "";
        return BuildCommands.getStringPart(message.getData(), true);
    }
}
