package com.belvadex.idazki.delegado.utils;

import com.belvadex.idazki.delegado.IdazkiDelegadoData;
import com.belvadex.idazki.delegado.keystore.IdazkiKeyStore;
import com.belvadex.idazki.delegado.keystore.IdazkiKeyStoreFactory;
import com.belvadex.idazki.delegado.model.Certificado;
import com.belvadex.idazki.delegado.viewmodel.CertificadoViewModel;

import java.security.MessageDigest;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

import sun.security.x509.CertificatePoliciesExtension;
import sun.security.x509.PolicyInformation;
import sun.security.x509.X509CertImpl;

public class CertificateUtils {

	private static Logger LOGGER = LogManager.getLogger(CertificateUtils.class);

	private CertificateUtils() {
	}

	/**
	 * Extrae el Common Name (CN) de un certificado X509Certificate
	 *
	 * @param x509Certificate
	 *            Certificado X509Certificate
	 * @return Commom Name del certificado X509Certificate
	 * @throws CertificateEncodingException
	 *             Lanza la excepcion si se produce algún error
	 */
	public static String getCN(X509Certificate x509Certificate) throws CertificateEncodingException {
		X500Name x500name = new JcaX509CertificateHolder(x509Certificate).getSubject();
		RDN cn = x500name.getRDNs(BCStyle.CN)[0];
		return IETFUtils.valueToString(cn.getFirst().getValue());
	}

	/**
	 * Obtiene de los almacenes de claves los certificados y los carga, sin duplicados, en el modelo de vista
	 * 
	 * @param removeList
	 *            Si se debe vaciar la lista actual del modelo de vista antes de cargarla
	 * @throws Exception
	 *             Lanza la excepcion si se produce algún error
	 */
	public static void extraerListaCertificados(boolean removeList) throws Exception {
		List<Certificado> certificadoList = new ArrayList<Certificado>();
		try {
			List<IdazkiKeyStore> idazkiKeyStoreList = IdazkiKeyStoreFactory.getInstance().getIdazkiKeyStoreList();
			for (IdazkiKeyStore idazkiKeyStore : idazkiKeyStoreList) {
				if (idazkiKeyStore.getKeyStore() != null) {
					certificadoList.addAll(idazkiKeyStore.getCertificateList());
				}
			}
		} catch (Exception e) {
			LOGGER.error(LogUtils.printStackTrace(e));
			throw new Exception();
		}
		if (removeList) {
			CertificadoViewModel.getInstance().removeCertificadoObservableList();
		}
		List<Certificado> certificadoListSinDuplicados = certificadoList.stream().distinct()
				.collect(Collectors.toList());
		CertificadoViewModel.getInstance().setCertificadoObservableList(certificadoListSinDuplicados);
	}

	/**
	 * Obtiene de los almacenes de claves los certificados cuyos alias están en la lista de alias
	 * de IdazkiDelegadoData y los carga en el modelo de vista
	 * 
	 * @throws Exception
	 *             Lanza la excepcion si se produce algún error
	 */
	public static void extraerListaCertificadosPkcs11() throws Exception {
		List<Certificado> certificadoList = new ArrayList<Certificado>();
		try {
			List<IdazkiKeyStore> idazkiKeyStoreList = IdazkiKeyStoreFactory.getInstance().getIdazkiKeyStoreList();
			for (IdazkiKeyStore idazkiKeyStore : idazkiKeyStoreList) {
				if (idazkiKeyStore.getKeyStore() != null) {
					certificadoList.addAll(idazkiKeyStore.getCertificateList());
				}
			}
		} catch (Exception e) {
			LOGGER.error(LogUtils.printStackTrace(e));
			throw new Exception();
		}
		List<Certificado> certificadoListSinDuplicados = certificadoList.stream().distinct()
				.collect(Collectors.toList());
		List<String> aliasCertificados = IdazkiDelegadoData.getInstance().getAliasCertificados();
		List<Certificado> listaCertificadosPKCS11 = new ArrayList<Certificado>();
		for (int x = 0; x < aliasCertificados.size(); x++) {
			for (int y = 0; y < certificadoListSinDuplicados.size(); y++) {
				if (aliasCertificados.get(x).equals(certificadoListSinDuplicados.get(y).getAlias())) {
					listaCertificadosPKCS11.add(certificadoListSinDuplicados.get(y));
				}
			}
		}
		CertificadoViewModel.getInstance().setCertificadoObservableList(listaCertificadosPKCS11);
	}

	/**
	 * Obtiene los OID de las políticas del certificado
	 * 
	 * @param onlyFirst
	 *            Solo primera política
	 * @param x509Certificate
	 *            certificado
	 * @return politicas concatenadas
	 */
	public static String getCertificatePolicyOIDs(boolean onlyFirst, X509Certificate x509Certificate) {
		try {
			final CertificatePoliciesExtension polExtension = X509CertImpl.toImpl(x509Certificate)
					.getCertificatePoliciesExtension();
			final List<PolicyInformation> certPolicies = polExtension.get("policies");
			String policies = "";
			for (int i = 0; i < certPolicies.size(); i++) {
				if (onlyFirst) {
					return certPolicies.get(i).getPolicyIdentifier().getIdentifier().toString();
				} else {
					if (policies.length() > 0) {
						policies += ",";
					}
					policies += certPolicies.get(i).getPolicyIdentifier().getIdentifier().toString();
				}
			}
			return policies;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Obtiene la huella digital del certificado
	 * 
	 * @param x509Certificate
	 *            certificado
	 * @return huella digital
	 */
	public static String getDigitalThumbnail(X509Certificate x509Certificate) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(x509Certificate.getEncoded())).toLowerCase();
		} catch (Exception e) {
			return "";
		}

	}

}
