/*
 * Declares no methods; PurchaseDaoImpl implements it and holds the actual queries.
 */
package app.billing.dao;

public interface PurchaseDao {
}
