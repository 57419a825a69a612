package br.com.tallezo.connect.base.service;

import br.com.tallezo.connect.model.entity.EmployeeEntity;

import java.util.List;

/**
 * syncDataBaseEmployees returns the success flag that TallezoConnectApi passes to
 * syncService.update.
 */
public interface BaseEmployeeService {
    boolean syncDataBaseEmployees();

    void getEmployeesInfoFromRep();

    void updateEmployees();

    List<EmployeeEntity> all();
}
