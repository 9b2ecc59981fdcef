/*
 * Declares an empty PayRollback class with no properties or behavior.
 */
package by.raldatro.cashbox.service.common.pojo

class PayRollback
