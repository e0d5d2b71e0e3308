// Stand-in for the shop's PHP backend (cart/php/user.php), which these machines cannot reach.
// It serves the seed catalog in catalog.json and keeps the users, OTPs and orders made while it
// runs. Usage: node stubs/backend/server.js PORT (0 picks a free port; the port is printed).
// OTPs are printed here, standing in for the SMS gateway; pay.php stands in for the payment
// gateway and takes no payment. userLogin and verifySignUpOtp take the password from the
// form-encoded POST body, never from the URL.
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const catalog = JSON.parse(fs.readFileSync(path.join(__dirname, 'catalog.json'), 'utf8'));
const placeholder = fs.readFileSync(path.join(__dirname, 'placeholder.png'));
const users = new Map();
const otps = new Map();
const orders = [];

const ok = (extra) => Object.assign({ status_code: '0' }, extra);
const refuse = (message) => ({ status_code: '1', status_message: message });

function product(p, base) {
  const total = p.sizes.reduce((sum, s) => sum + s[3], 0);
  return {
    sku: p.sku, name: p.name, description: p.description, catid: String(p.catid),
    imagepath: `${base}/images/${p.sku}.png`, discount: p.discount,
    stock: p.stock || (total > 0 ? '1' : '0'), qty: '1', stockQty: String(total),
    wtunitArray: p.sizes.map((s, i) => ({ ID: `${p.sku}-${i + 1}`, wt: s[0], unit: s[1], mrp: String(s[2]), inStockqty: s[3] })),
  };
}

const actions = {
  userLogin(q, base, form) {
    const user = users.get(q.get('userID'));
    if (!user || user.pass !== form.get('pass')) return refuse('Invalid mobile number or password');
    return ok({ status_message: 'Login successful', name: user.name });
  },
  generateSignUpOtp(q) {
    const userID = q.get('userID') || '';
    if (users.has(userID)) return refuse('An account already exists for this mobile number');
    const otp = String(crypto.randomInt(1000, 10000));
    otps.set(userID, otp);
    console.log(`OTP for ${userID}: ${otp}`);
    return ok({ status_message: `OTP sent to ${userID}` });
  },
  verifySignUpOtp(q, base, form) {
    const userID = q.get('userID') || '';
    if (users.has(userID)) return refuse('An account already exists for this mobile number');
    if (!otps.has(userID) || otps.get(userID) !== q.get('otp')) return refuse('Invalid OTP');
    if (!form.get('pass')) return refuse('Please enter a password');
    otps.delete(userID);
    users.set(userID, { name: q.get('name'), pass: form.get('pass'), city: q.get('city'), district: q.get('district'), state: q.get('state') });
    return ok({ status_message: 'Account created, please login' });
  },
  getMainCategorylist(q, base) {
    return ok({ maincatData: catalog.categories.map((c) => Object.assign({ imagepath: `${base}/images/cat${c.categoryID}.png` }, c)) });
  },
  getCategoryProductlist(q, base) {
    const all = q.get('searchby') === '-1';
    return ok({ proData: catalog.products.filter((p) => all || String(p.catid) === q.get('ID')).map((p) => product(p, base)) });
  },
  getProductlistBySearch(q, base) {
    const text = (q.get('searchby') || '').toLowerCase();
    return ok({ proData: catalog.products.filter((p) => p.name.toLowerCase().includes(text)).map((p) => product(p, base)) });
  },
  getBannerlist(q, base) {
    return ok({ bannerData: catalog.banners.map((b) => ({ imagepath: `${base}/images/banner-${b}.png` })) });
  },
  getExtraImages(q, base) {
    const p = catalog.products.find((x) => x.sku === q.get('sku'));
    if (!p) return refuse('No such product');
    return ok({ imagesData: Array.from({ length: p.extraImages }, (_, i) => ({ imagepath: `${base}/images/${p.sku}-${i + 1}.png` })) });
  },
  viewMyOrders(q) {
    return ok({ orderData: orders.filter((o) => o.uid === q.get('uid')).map((o) => o.summary) });
  },
  viewParticularOrder(q) {
    const order = orders.find((o) => o.summary.invoiceno === q.get('invoiceno'));
    if (!order) return refuse('No such order');
    return ok({ orderData: order.lines });
  },
  placeOrder(q, base) {
    let items;
    try {
      items = JSON.parse(q.get('orderdata')).map((entry) => entry.orderitem);
    } catch (e) {
      return refuse('Invalid order data');
    }
    if (items.length === 0) return refuse('The order has no items');
    const invoiceno = String(1001 + orders.length);
    const number = (name) => Number(q.get(name)) || 0;
    orders.push({
      uid: q.get('uid'),
      paytype: q.get('paytype'),
      summary: {
        invoiceno, date: new Date().toISOString().slice(0, 10), customer: q.get('name'), contact: q.get('contact'),
        address: q.get('address'), pin: q.get('pin'), city: q.get('city'), amount: number('amt'), status: '0',
        totaldiscount: number('totaldiscount'), deliverycharges: number('deliverycharges'),
      },
      lines: items.map((i) => ({ desc: i.name, quantity: String(i.qty), mrp: String(i.productCost), discount: String(i.discount), weight: i.weight, amount: Number(i.amt) })),
    });
    if (q.get('paytype') === '1') return ok({ status_message: 'Proceed to payment', orderid: invoiceno, pay_url: `${base}/cart/php/pay.php?invoiceno=${invoiceno}` });
    return ok({ status_message: 'Order placed', orderid: invoiceno });
  },
};

const server = http.createServer((req, res) => {
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => serve(req, res, new URLSearchParams(body)));
});

function serve(req, res, form) {
  const url = new URL(req.url, `http://${req.headers.host}`);
  const base = `http://${req.headers.host}`;
  if (url.pathname.startsWith('/images/')) {
    res.writeHead(200, { 'Content-Type': 'image/png' });
    return res.end(placeholder);
  }
  if (url.pathname === '/cart/php/pay.php') {
    const invoiceno = url.searchParams.get('invoiceno');
    const order = orders.find((o) => o.summary.invoiceno === invoiceno);
    res.writeHead(order ? 200 : 404, { 'Content-Type': 'text/html; charset=utf-8' });
    return res.end(`<html><body><h3>Payment gateway stand-in</h3><p>${order ? `Order ${invoiceno} of ₹${order.summary.amount} is unpaid: no payment is taken here.` : 'No such order.'}</p></body></html>`);
  }
  if (url.pathname !== '/cart/php/user.php') {
    res.writeHead(404);
    return res.end();
  }
  const action = actions[url.searchParams.get('action')];
  const answer = action ? action(url.searchParams, base, form) : refuse('Unknown action');
  res.writeHead(200, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(answer));
}

server.listen(Number(process.argv[2] || 8080), '127.0.0.1', () => {
  console.log(`listening on ${server.address().port}`);
});
